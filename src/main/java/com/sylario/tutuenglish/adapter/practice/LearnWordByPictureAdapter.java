/*
 * Runs one round of a pick-the-picture word quiz in a RecyclerView. The constructor shuffles a
 * copy of the word list and picks distractor positions that differ from the target word; those
 * positions are left unbound, while every other card shows a picture and word and slides up.
 * Tapping a card marks it right or wrong, plays a sound and after one second calls showResult,
 * which slides all cards back and reports to the OnHamsterClickListener. If no tap comes, a
 * timeout posted when the last position binds reports onWrongAnswer(false); release clears every
 * pending callback.
 */
package com.sylario.tutuenglish.adapter.practice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylario.common_library.utils.DisplayUtils;
import com.sylario.tutuenglish.R;
import com.sylario.tutuenglish.data.practice.SourceVOS;
import com.sylario.tutuenglish.util.app.CommonUtils;
import com.sylario.tutuenglish.util.media_player.MyExoPlayer;
import com.sylario.tutuenglish.view.practice.learnWordByPicture.LearnWordByPictureActivity;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LearnWordByPictureAdapter extends RecyclerView.Adapter<LearnWordByPictureAdapter.ViewHolder> {

    /**
     * Must be set before showResult runs, because its animation-end callback calls this listener
     * without a null check.
     */
    public OnHamsterClickListener clickListener;
    /**
     * The adapter's own shuffled copy; adapter positions index this list and distractorIndexes.
     */
    private List<SourceVOS> sourceList = new ArrayList<>();
    private Context context;
    private MyExoPlayer player;
    private MyHandler handler;
    /**
     * When 2, up to three distractors are picked and this adapter attaches no tap handler, so only
     * the timeout can end the round.
     */
    private int choiceCount = 0;
    private SourceVOS target;
    /**
     * Card layouts of the bound non-distractor positions; showResult disables and animates exactly
     * these.
     */
    private List<View> itemViews = new ArrayList<>();
    //干扰项
    private List<Integer> distractorIndexes = new ArrayList<>();


    /**
     * The no-answer timeout, posted 4000 ms after the last position binds and cancelled by the
     * first tap; it is removed by reference, so this same instance must be the one posted.
     */
    private Runnable task = () -> showResult(false, false);
    
    /**
     * 控制是否可交互
     */
    public boolean interactive = false;


    public LearnWordByPictureAdapter(Context context, MyExoPlayer player, MyExoPlayer player2, List<SourceVOS> sourceList,
                                     SourceVOS target, int Count) {
        // choiceCount must be stored before pickDistractors runs, since it reads it.
        this.context = context;
        this.player = player;
        this.target = target;
        this.choiceCount = Count;
        this.sourceList.clear();
        // Copying first means the shuffle leaves the caller's list order untouched.
        this.sourceList.addAll(sourceList);
        handler = new MyHandler();
        Collections.shuffle(this.sourceList);
        // Runs after the shuffle so the chosen indexes refer to the shuffled positions.
        pickDistractors(this.sourceList, target);

    }

    //可以看到一个RecyclerView的ViewHolder都封装的什么了
    //就包含了一条item的所有控件对象
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView hamsterImage;
        ImageView pictureImage;
        ImageView startImage;
        ImageView hammerImage;
        ImageView flowerImage;
        TextView wordText;
        RelativeLayout cardLayout;

        ViewHolder(View view) {
            super(view);
            hamsterImage = (ImageView) view.findViewById(R.id.iv_hamster);
            pictureImage = (ImageView) view.findViewById(R.id.iv_picture);
            wordText = (TextView) view.findViewById(com.sdd.tutu.R.id.tv_word);
            startImage = (ImageView) view.findViewById(R.id.iv_start);
            hammerImage = (ImageView) view.findViewById(R.id.iv_hammer);
            flowerImage = (ImageView) view.findViewById(R.id.iv_light_flower);
            // The card is both the tap target and the view that slides up and back.
            cardLayout = view.findViewById(R.id.cl_hamster);
        }
    }


    /**
     * Stops further taps on every bound card once an answer is chosen.
     */
    private void disableViews() {
        for (View v : itemViews) {
            v.setEnabled(false);
        }
    }

    /**
     * Moves the card up by 168 dp over 1000 ms and keeps it disabled for that same second, so a
     * tap during the slide is not delivered.
     */
    private void slideInLayout(RelativeLayout cardLayout) {
        cardLayout.setEnabled(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(cardLayout, "translationY",
                0f, -DisplayUtils.dpToPx(context, 168));
        animator.setDuration(1000);
        animator.start();
        cardLayout.postDelayed(() -> cardLayout.setEnabled(true), 1000);
    }

    /**
     * Collects every index whose id differs from the target's, shuffles them and keeps two, or
     * three when choiceCount is 2 and at least three exist; one candidate is kept alone and none
     * leaves the list empty. Example: five words with the target at index 3 give candidates
     * 0,1,2,4; shuffled to 2,0,4,1 with choiceCount 1, indexes 2 and 0 are kept. A word whose id
     * is null makes equals throw here.
     */
    private void pickDistractors(List<SourceVOS> sourceList, SourceVOS target) {
        List<Integer> remaining = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            if (!sourceList.get(i).getId().equals(target.getId())) {
                remaining.add(i);
            }
        }
        Collections.shuffle(remaining);
        if (remaining.size() == 1) {
            distractorIndexes.add(remaining.get(0));
        } else if (remaining.size()>1){
            distractorIndexes.add(remaining.get(0));
            distractorIndexes.add(remaining.get(1));
            if (choiceCount == 2 && remaining.size() > 2) {
                distractorIndexes.add(remaining.get(2));
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are recycled, so every view state is reset below before the card is shown.
        if (interactive) {
            if (!distractorIndexes.contains(position)) {
                final SourceVOS word = sourceList.get(position);
                Glide.with(context).load(word.getIcon()).into(holder.pictureImage);
                holder.wordText.setText(CommonUtils.instance.removeChineseChars(word.getText()));
                holder.startImage.setVisibility(View.INVISIBLE);
                holder.hammerImage.setVisibility(View.INVISIBLE);
                holder.flowerImage.setVisibility(View.INVISIBLE);
                holder.hamsterImage.setImageResource(R.mipmap.hamster_normal);
                if (choiceCount!=2) {
                    // throttleFirst drops further taps on the same card within two seconds of the
                    // first.
                    RxView.clicks(holder.cardLayout)
                            .throttleFirst(2, TimeUnit.SECONDS)
                            .subscribe(v -> {
                                            //这里我们需要把所有的view置为disable
                                            disableViews();

                                            // Cancels the timeout so the round is not reported a
                                            // second time as unanswered.
                                            handler.removeCallbacks(task);


                                            // Objects.equals gives a null-safe id match; on a
                                            // correct tap the context must be a
                                            // LearnWordByPictureActivity or the cast fails.
                                            boolean isCorrect = Objects.equals(word.getId(), target.getId());
                                            if (isCorrect) {
                                                ((LearnWordByPictureActivity) context).updateGoldIcon();
                                            }
                                            //点击后出现锤子
                                            if (isCorrect) {
                                                // The correct and wrong answers play two different
                                                // fixed raw resources.
                                                player.playUrl("rawresource:///2131623951");
                                            } else {
                                                player.playUrl("rawresource:///2131623961");
                                            }
                                            holder.hammerImage.setVisibility(View.VISIBLE);
                                            holder.startImage.setVisibility(View.VISIBLE);

                                            if (isCorrect) {
                                                //选中正确答案，倉鼠变笑
                                                holder.hamsterImage.setImageResource(R.mipmap.hamster_smile);
                                                holder.flowerImage.setVisibility(View.VISIBLE);
                                            } else {
                                                //选中错误答案，倉鼠变哭
                                                holder.hamsterImage.setImageResource(R.mipmap.hamster_weep);
                                            }

                                            // A tapped wrong card passes true as the second
                                            // argument, so onWrongAnswer(true), while the timeout
                                            // path passes false.
                                            handler.postDelayed(() -> showResult(isCorrect, true), 1000);
                                        }
                            );
                }

                itemViews.add(holder.cardLayout);

                slideInLayout(holder.cardLayout);
            }
            // Posted each time the last position is bound, whether or not that position is a
            // distractor.
            if (position == sourceList.size() -1) {
                handler.postDelayed(task, 4000);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //首先执行的是加载item的布局
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_learn_word_by_picture, parent, false);
        //接着新建了一个ViewHolder，这里面包含了Item布局中的所有view对象
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    public void setOnHamsterClickListener(OnHamsterClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return sourceList.size();
    }

    public interface OnHamsterClickListener {
        void onWrongAnswer(boolean flower);

        void onCorrectAnswer();
    }

    /**
     * Removes the pending timeout and any delayed result; call this before the screen goes away.
     * Afterwards task is null.
     */
    public void release() {
        // A null token matches every callback and message on this handler, including the delayed
        // result posted by a tap.
        handler.removeCallbacksAndMessages(null);
        task = null;
    }

    /**
     * Disables every card, slides all of them from -168 dp back to 0 together over 500 ms, and
     * only when the set ends calls onCorrectAnswer if isCorrect, else onWrongAnswer(isWrong).
     */
    public void showResult(boolean isCorrect, boolean isWrong) {
        for (View v : itemViews) {
            v.setEnabled(false);
        }
        AnimatorSet set = new AnimatorSet();
        for (View v : itemViews) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", -DisplayUtils.dpToPx(context, 168), 0f);
            // Each playTogether call adds this animator to start together with those already in
            // the set.
            set.playTogether(anim);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCorrect) {
                    clickListener.onCorrectAnswer();
                } else {
                    clickListener.onWrongAnswer(isWrong);
                }
            }
        });
        set.setDuration(500);
        set.start();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * adapter, so delayed results run on that thread.
     */
    public static class MyHandler extends Handler {

    }
}
