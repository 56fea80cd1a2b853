/*
 * Plain IBaseView view, with no methods beyond what BasePresenter provides.
 */
package com.sylario.tutuenglish.view.practice.lookPictureChooseSound

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

class LookPictureChooseSoundPresenter : BasePresenter<IBaseView>()
