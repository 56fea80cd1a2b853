/*
 * Runs one practice step in which the learner hears a series of sentences, each with a picture,
 * optional text and audio, while the front camera films them and the screen is recorded into an
 * MP4. Control goes from initData to the camera permission, then to startCameraPreview, whose
 * preview listener sets the display matrix and calls startRecording. Recording then drives
 * showCurrentSentence, the 1-second progressTicker and nextSentence until the last sentence calls
 * submitRecording. Two main-thread loops share state: frameUpdater snapshots the page into
 * frameBitmap every 200 ms, and a 30 ms Rx interval draws that snapshot plus the matrix-scaled
 * camera frame onto the recorder's input surface. The finished file is uploaded through the
 * presenter or added to MediaStore, and each path out of the step ends in
 * PracticeUtils.navigateToNext, finish or the close screen.
 */
package com.sylario.tutuenglish.view.practice.interactionQuestionAndAnswer

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.NetworkUtils
import com.sylario.common_library.utils.PermissionUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.RepeatScore
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_interactive_question_and_answer.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

@Suppress("DEPRECATION", "ControlFlowWithEmptyBody", "LocalVariableName", "DuplicatedCode", "UNUSED_ANONYMOUS_PARAMETER")
class InteractiveQuestionAndAnswerActivity : BaseActivity<InteractiveQuestionAndAnswerContract.View, InteractiveQuestionAndAnswerPresenter>(), InteractiveQuestionAndAnswerContract.View {
    private val presenter: InteractiveQuestionAndAnswerPresenter = InteractiveQuestionAndAnswerPresenter()

    override fun getPresenter(): InteractiveQuestionAndAnswerPresenter = presenter

    override fun getLayoutId(): Int {
        return R.layout.activity_interactive_question_and_answer
    }

    /**
     * Index of the current subject in the shared PracticeUtils.subjects list; it also sets the top
     * progress bar and the positions passed to navigateToNext.
     */
    private var mSubjectPosition = 0
    private lateinit var partId: String
    private lateinit var answers: ArrayList<Answer>
    private var mSubjectList: ArrayList<Subject> = ArrayList()
    private lateinit var answer: Answer
    private lateinit var mSubject: Subject
    private lateinit var mPlayer: MyExoPlayer
    /**
     * Index of the sentence being shown within mSubject.sourceVOS; it only moves forward, in
     * nextSentence.
     */
    private var sourceIndex = 0

    private lateinit var paint: Paint

    /**
     * Set in every onPause and cleared at the end of onResume, so onResume can tell a return from
     * the background apart from the first start.
     */
    private var paused: Boolean = false

    /**
     * Never reassigned in this class, so isFullScreen always returns true.
     */
    private var useRecording: Boolean = true

    override fun initData() {
        mSubjectPosition = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        mSubjectList = PracticeUtils.subjects

        // When initAnswersIfEmpty returns true, the step is abandoned: a dialog is shown and its
        // callback moves on, and answer and mSubject are never set on this path.
        if (PracticeUtils.initAnswersIfEmpty(partId, mSubjectPosition)) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                stopRecording()
                PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition, answers)
            }
        } else {
            answer = PracticeUtils.insertAnswer(partId, mSubjectList[mSubjectPosition].customsPassId, mSubjectPosition.toLong(), answers)

            // Share of subjects already passed, in whole percent with integer division, e.g.
            // position 3 of 8 subjects gives 300 / 8 = 37.
            top.findViewById<ProgressBar>(R.id.pb_schedule).progress = mSubjectList.size.let { mSubjectPosition * 100 / it }
            if (Config.isAgreed()) {
                top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
            }

            mSubject = mSubjectList[mSubjectPosition]

            // The recording path needs MediaCodec.createPersistentInputSurface and
            // MediaRecorder.setInputSurface, both from API 23, so older devices skip straight to
            // the next subject.
            if (Build.VERSION.SDK_INT < 23) {
                stopRecording()
                PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition, answers)
            } else {
                requestCameraPermission()
            }
        }
    }

    /**
     * Wires the top-bar buttons, the camera view and the record button; each button stream goes
     * through throttleFirst(1 s), so only the first tap in each second is acted on.
     */
    override fun initListeners() {
        // 返回按钮
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { openCloseActivity() }
        // 跳过按钮
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // The recorder is stopped before its output file is deleted, and the partial
                    // video is discarded instead of uploaded.
                    stopRecording()
                    File(videoPath).delete()
                    PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition, answers)
                }
        // 前一页
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    stopRecording()
                    File(videoPath).delete()
                    // Same teardown as the skip button, but the position handed to navigateToNext
                    // is lowered by two.
                    PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition - 2, answers)
                }
        //页面点击
        texture.onClick {
            // Tapping the camera view reveals the timer and top bar for 3 seconds; taps while they
            // are already visible do nothing.
            if (time_cv.visibility == View.GONE) {
                time_cv.visibility = View.VISIBLE
                top.visibility = View.VISIBLE
                time_cv.postDelayed({
                    time_cv.visibility = View.GONE
                    top.visibility = View.GONE
                }, 3000)
            }
        }
        //下一句或结束
        RxView.clicks(record).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // Manual advance: cancels the pending countdown tick and the voice animation, the same
            // steps the ticker performs itself when it times out.
            progressBar.visibility = View.GONE
            progressBar.removeCallbacks(progressTicker)
            stopVoiceAnimation()
            nextSentence()
        }

    }

    override fun initView() {
        paint = Paint()
        mPlayer = MyExoPlayer()
        // Countdown started 1 s after each sentence's audio ends. It reposts itself first, then
        // counts: ticks 1 to 19 keep the bar hidden, ticks 20 to 30 show it at (30 - ticks) * 10,
        // so 100 at tick 20 falling to 0 at tick 30, and tick 31 advances about 31 seconds after
        // the audio ended.
        progressTicker = object : Runnable {
            override fun run() {
                progressBar.postDelayed(this, 1000)
                progressTicks += 1
                if (progressTicks < 20) {
                    progressBar.visibility = View.GONE
                } else if (20 <= progressTicks && 30 >= progressTicks) {
                    progressBar.visibility = View.VISIBLE
                    progressBar.setProgress((30 - progressTicks) * 10)
                } else {
                    progressBar.visibility = View.GONE
                    // Removes the repost made at the top of run, which is why removal has to come
                    // after it.
                    progressBar.removeCallbacks(progressTicker)
                    stopVoiceAnimation()
                    nextSentence()
                }
            }
        }
        // Periodically snapshots the page so it can be drawn into the recorded video
        frameUpdater = object : Runnable {
            override fun run() {
                root.postDelayed(this, 200)

                // A new full-size ARGB_8888 bitmap replaces frameBitmap on each run; the 30 ms
                // drawing loop in startRecording reuses whichever snapshot is newest.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                root.draw(canvas)
                frameBitmap = bitmap
            }
        }

    }

    private fun showCurrentSentence() {
        // The record button stays disabled while the sentence audio plays and is re-enabled only
        // from the player's completion callback, together with the voice animation and the
        // countdown.
        record.isClickable = false
        Glide.with(activityContext).asBitmap()
                .load(mSubject.sourceVOS[sourceIndex]!!.icon)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        img.setImageBitmap(resource)
                    }
                })

        // disPlay is a nullable Boolean; only an explicit true shows the text, while null or false
        // hide it.
        if (mSubject.sourceVOS[sourceIndex]!!.disPlay == true) {
            txt.text = CommonUtils.removeChineseChars(mSubject.sourceVOS[sourceIndex]!!.text)
            txt.visibility = View.VISIBLE
        } else {
            txt.visibility = View.GONE
        }
        // One-based counter, e.g. sourceIndex 0 of 5 sentences shows "1/5".
        index_txt.text = "${sourceIndex + 1}/${mSubject.sourceVOS.size}"
        mPlayer.playUrlWithCallback(mSubject.sourceVOS[sourceIndex]!!.audio, object : MyExoPlayer.OnPlayCompleteListener {
            override fun onComplete() {
                startVoiceAnimation()
                progressBar.postDelayed(progressTicker, 1000)
                record.isClickable = true
            }
        })
    }

    private fun startVoiceAnimation() {
        iv_voice_left.visibility = View.VISIBLE
        iv_voice_right.visibility = View.VISIBLE
        (iv_voice_left.drawable as AnimationDrawable).start()
        (iv_voice_right.drawable as AnimationDrawable).start()
    }

    private fun stopVoiceAnimation() {
        (iv_voice_left.drawable as AnimationDrawable).stop()
        iv_voice_left.visibility = View.GONE
        (iv_voice_right.drawable as AnimationDrawable).stop()
        iv_voice_right.visibility = View.GONE
    }

    private var seconds = 0
    private var progressTicks: Int = 0
    private var timeTicker: Runnable? = null
    private var progressTicker: Runnable? = null
    private var videoPath: String = ""
    private var inputSurface: Surface? = null
    private var recorder: MediaRecorder? = null
    private var frameSubscription: Disposable? = null
    private var recording = false
    private var recordingActive = false
    private var frameUpdater: Runnable? = null
    private var frameBitmap: Bitmap? = null
    private lateinit var mMatrix: Matrix

    /**
     * EasyPermissions calls this annotated method again once request code 8005 is granted, which
     * depends on onRequestPermissionsResult forwarding the result.
     */
    @AfterPermissionGranted(8005)
    fun requestCameraPermission() {
        PermissionUtils.requestPermissionWithRationale(
                activityContext, Manifest.permission.CAMERA, 8005,
                "为了拍照，我们需要访问您的相机，请点击下方的“允许”以授权访问。",
                "未授予权限，跳过此关卡",
                object : PermissionUtils.PermissionRequestCallBack {
                    override fun onGranted() {
                        startCameraPreview()
                    }

                    override fun onDenied() {
                        // A refused camera permission skips the whole subject rather than running
                        // it without video.
                        PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition, answers)
                    }

                }
        )
    }

    override fun isFullScreen(): Boolean {
        return useRecording
    }

    @SuppressLint("RestrictedApi")
    private fun startCameraPreview() {
        val config = PreviewConfig.Builder()
                .setLensFacing(CameraX.LensFacing.FRONT)
                .build()
        val preview = Preview(config)

        // Runs each time CameraX delivers a preview output; the recording flag makes sure
        // startRecording runs only for the first one.
        preview.setOnPreviewOutputUpdateListener { it ->
            val viewGroup = texture.parent as ViewGroup
            // The TextureView is detached and re-attached before taking the new SurfaceTexture;
            // putting it back at index 0 keeps it beneath the other children in drawing order.
            viewGroup.removeView(texture)
            viewGroup.addView(texture, 0)
            texture.surfaceTexture = it.surfaceTexture
            // Must run before startRecording because it assigns mMatrix, which the recording loop
            // reads on every frame.
            updatePreviewTransform(it)

            root.post(frameUpdater)

            if (!recording) {
                startRecording()
            }
        }
        CameraX.bindToLifecycle(this, preview)

        // Elapsed-time clock that reposts itself every second; e.g. 75 seconds reads "01:15".
        timeTicker = object : Runnable {
            override fun run() {
                time_tv.postDelayed(this, 1000)
                seconds++
                time_tv.text = String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60)
            }
        }
        time_cv.visibility = View.VISIBLE
        time_cv.postDelayed(
                object : Runnable {
                    override fun run() {
                        top.visibility = View.GONE
                        time_cv.visibility = View.GONE
                    }
                }, 3000)
        time_tv.postDelayed(timeTicker, 1000)
    }

    private fun startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inputSurface = MediaCodec.createPersistentInputSurface()
        }
        // The file name is the current time in milliseconds, which saveToAlbum later parses back
        // out of the name to fill the MediaStore dates.
        videoPath = "${File(this.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.absolutePath).absolutePath}${File.separator}${System.currentTimeMillis()}.mp4"

        if (recorder == null) {
            recorder = MediaRecorder()
        }
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, then prepare and start; calls out of order throw IllegalStateException.
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder!!.setOutputFile(videoPath)
        // The video has the size of the root view, so page snapshots drawn at 0,0 map onto the
        // frame pixel for pixel.
        recorder!!.setVideoSize(root.measuredWidth, root.measuredHeight)
        recorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // Video is H.264 at 6 Mbit/s and 30 fps; audio is mono AAC at 64 kbit/s and 44.1 kHz.
        recorder!!.setVideoEncodingBitRate(6000000)
        recorder!!.setVideoFrameRate(30)
        recorder!!.setAudioChannels(1)
        recorder!!.setAudioEncodingBitRate(64000)
        recorder!!.setAudioSamplingRate(44100)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With VideoSource.SURFACE the recorder gets its frames only from this persistent
            // surface, which the loop below draws into.
            recorder!!.setInputSurface(inputSurface!!)
        }
        recorder!!.prepare()
        recorder!!.start()
        // Draws the page snapshot and the cropped camera frame onto the recorder's input surface
        frameSubscription = Observable.interval(30, TimeUnit.MILLISECONDS).observeOn(
                AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.functions.Consumer<Long> {
            override fun accept(t: Long) {
                // TextureView.getBitmap copies the current camera frame; a tick is skipped until
                // both it and a page snapshot exist.
                val bitmap = texture.bitmap
                if (frameBitmap != null && bitmap != null) {
                    var canvas: Canvas? = null
                    if (inputSurface != null) {
                        canvas = inputSurface!!.lockCanvas(android.graphics.Rect(root.left, root.top, root.right, root.bottom))
                    }
                    // Applies mMatrix, the same vertical scale used for the on-screen preview, so
                    // the recorded camera image matches what is displayed.
                    val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, mMatrix, true)
                    // Keeps a band of texture.height rows centred vertically, e.g. a scaled height
                    // of 2400 with a 1920-pixel view starts at (2400 - 1920) / 2 = 240.
                    val newBitmap2 = Bitmap.createBitmap(newBitmap, 0, (newBitmap.height - texture.height) / 2, newBitmap.width, texture.height)
                    newBitmap.recycle()
                    if (canvas != null) {
                        // The page snapshot is drawn first and the camera band over it from the
                        // top-left corner, so the camera image covers that part of the page.
                        canvas.drawBitmap(frameBitmap!!, 0f, 0f, paint)
                        canvas.drawBitmap(newBitmap2, 0f, 0f, paint)
                    }

                    newBitmap2.recycle()
                    inputSurface?.unlockCanvasAndPost(canvas)
                }
            }
        })
        // The first sentence starts only after the recorder has started, so its audio falls inside
        // the recording.
        showCurrentSentence()
        // recording marks that a recorder was started and is checked by stopRecording and the
        // pause handlers; recordingActive tracks whether it is currently running or paused.
        recording = true
        recordingActive = true
    }

    private fun nextSentence() {
        // Advances while sentences remain and restarts the countdown from zero; after the last
        // one, e.g. index 4 of 5, the take is submitted.
        if (sourceIndex < mSubject.sourceVOS.size - 1) {
            sourceIndex++
            progressTicks = 0
            showCurrentSentence()
        } else {
            submitRecording()
        }
    }

    private fun stopRecording() {
        // The recorder is only torn down after startRecording ran; the player and all three
        // tickers are cleared every time, and removeCallbacks ignores runnables that are null or
        // not posted.
        if (recording) {
            frameSubscription?.dispose()
            recorder?.stop()
            recorder?.release()
            inputSurface?.release()
            recorder = null
        }
        mPlayer.release()
        time_tv.removeCallbacks(timeTicker)
        root.removeCallbacks(frameUpdater)
        progressBar.removeCallbacks(progressTicker)
    }

    private fun submitRecording() {
        stopRecording()
        // Offline the file is saved to the album; on WIFI it is uploaded at once; on any other
        // connection showUploadConfirmDialog asks first.
        if (NetworkUtils.isConnected(activityContext)) {
            if (NetworkUtils.getNetworkType(activityContext) == "WIFI") {
                presenter.upload(videoPath)
            } else {
                showUploadConfirmDialog()
            }
        } else {
            saveToAlbum()
        }
    }

    private lateinit var uploadView: View
    private var progressDialog: AlertDialog? = null

    /**
     * Builds a non-cancelable dialog and keeps its view in uploadView, which showUploadProgress
     * updates, so this must have run before any progress arrives.
     */
    override fun showLoading() {
        uploadView = layoutInflater.inflate(R.layout.layout_dialog_update_progress, null)

        val builder = AlertDialog.Builder(activityContext, R.style.dialog)

        uploadView.findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "正在上传中..."
        builder.setView(uploadView)
        builder.setCancelable(false)
        progressDialog = builder.show()
    }

    private fun showUploadConfirmDialog() {
        // Declared before the click handlers so they can dismiss the dialog that builder.show
        // returns afterwards.
        var confirmDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(activityContext, R.style.dialog)
        val alertView = layoutInflater.inflate(R.layout.dialog_upload_network_confirm, null)

        // Both choices dismiss the dialog first; one saves the file locally and the other uploads
        // it.
        alertView.findViewById<View>(R.id.yes).onClick {
            confirmDialog?.dismiss()
            saveToAlbum()
        }
        alertView.findViewById<View>(R.id.no).onClick {
            confirmDialog?.dismiss()
            presenter.upload(videoPath)
        }
        builder.setView(alertView)
        builder.setCancelable(false)
        confirmDialog = builder.show()
    }

    override fun showUploadSuccess(key: String) {
        progressDialog?.dismiss()
        File(videoPath).delete()
        // The upload key becomes the subject's recording audio and is stored in a RepeatScore with
        // score 0; the local file is deleted only after a successful upload.
        mSubject.soundRecordingSentenceAudio = key
        answer.repeatScores.add(RepeatScore(mSubject.id, null, 0, mSubject.soundRecordingSentenceAudio))
        PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition, answers)
    }

    override fun showUploadFailed() {
        progressDialog?.dismiss()
        // A failed upload falls back to the local save, so the take stays on the device.
        showToast("上传失败，保存到相册")
        saveToAlbum()
    }

    override fun showUploadProgress(progress: Double) {
        // Progress is multiplied by 100, e.g. 0.42 sets the bar to 42 and the text to "42/100".
        uploadView.findViewById<ProgressBar>(R.id.pb).progress = (progress * 100).toInt()
        uploadView.findViewById<TextView>(com.sdd.tutu.R.id.tv_progress).text = String.format("%d/100", uploadView.findViewById<ProgressBar>(R.id.pb).progress)
    }

    private fun saveToAlbum() {
        val file = File(videoPath)
        // Recovers the timestamp from the name built in startRecording, e.g. "12345.mp4" gives
        // 12345.
        val millis = file.name.split(".")[0].toLong()

        val values: ContentValues = buildVideoValues(file, millis)

        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

        // After the MediaStore insert, the media-scanner broadcast for the new uri is sent before
        // moving on to the next subject.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, mSubjectPosition, answers)
    }

    /**
     * DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are in seconds, so 12345 ms
     * is stored as 12 for the latter two.
     */
    private fun buildVideoValues(file: File, millis: Long): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, file.name)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATE_TAKEN, millis)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, millis / 1000)
        values.put(MediaStore.Video.Media.DATE_ADDED, millis / 1000)
        values.put(MediaStore.Video.Media.DATA, file.absolutePath)
        values.put(MediaStore.Video.Media.SIZE, file.length())
        return values
    }

    override fun onBackPressed() {
        // Back opens the same close screen as the top-left button instead of leaving directly.
        openCloseActivity()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1024 is the request code used by openCloseActivity. Result 1 stops, deletes the file and
        // finishes; 2 does the same teardown and calls navigateToNext with position -1; 3 resumes
        // the audio paused when the close screen opened.
        when (requestCode) {
            1024 -> when (resultCode) {
                1 -> {
                    stopRecording()
                    File(videoPath).delete()
                    finish()
                }

                2 -> {
                    stopRecording()
                    File(videoPath).delete()
                    PracticeUtils.navigateToNext(activityContext, partId, mSubjectList, -1, answers)
                }

                3 -> mPlayer.resume()
            }
        }
    }

    private fun openCloseActivity() {
        mPlayer.pause()
        startActivityForResult<CloseActivity>(
                1024,
                "position" to mSubjectPosition,
                "partId" to partId,
                "quitConfirm" to true
        )
    }

    override fun onResume() {
        super.onResume()
        // Restarts the recorder and the three tickers stopped in onPause; the countdown continues
        // from its current progressTicks.
        if (recording && !recordingActive && recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder?.resume()
            recordingActive = true
            time_tv.post(timeTicker)
            root.post(frameUpdater)
            progressBar.post(progressTicker)
        }
        // Any return after a pause opens the close screen, unless ActivityManager still counts a
        // CloseActivity instance.
        if (paused && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            openCloseActivity()
        }
        paused = false
    }

    override fun onPause() {
        super.onPause()
        // MediaRecorder.pause and resume exist only from API 24; below that the recorder and
        // tickers keep running while the activity is paused.
        if (recording && recordingActive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder?.pause()
            recordingActive = false
            mPlayer.pause()
            time_tv.removeCallbacks(timeTicker)
            root.removeCallbacks(frameUpdater)
            progressBar.removeCallbacks(progressTicker)
        }
        paused = true
    }

    /**
     * Scales the preview vertically about its centre. Example: a 640 by 480 camera texture on a
     * 1080 by 1920 view gives scaleRatio 0.75, scaleHeight 810, powH 0.75 and powW 0.5625, so the
     * vertical scale is 0.5625 / 0.75 = 0.75.
     */
    private fun updatePreviewTransform(previewOutput: Preview.PreviewOutput) {

        val scaleRatio = previewOutput.textureSize.height / previewOutput.textureSize.width
                .toFloat()
        val scaleHeight = (texture.width * scaleRatio).roundToInt()

        val PivotX = texture.width / 2f
        val PivotY = texture.height / 2f

        val powH = scaleHeight / texture.width.toFloat()
        val powW = texture.width / texture.height.toFloat()

        mMatrix = Matrix()
        mMatrix.preScale(1f, powW / powH, PivotX, PivotY)
        texture.setTransform(mMatrix)
    }
}
