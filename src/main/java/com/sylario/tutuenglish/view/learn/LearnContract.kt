/*
 * Defines the contract between the learning screen and its presenter: the view renders a book
 * banner, unit parts and advertisements.
 */
package com.sylario.tutuenglish.view.learn

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Advertisement
import com.sylario.tutuenglish.data.learn.BookBanner
import com.sylario.tutuenglish.data.learn.LearnUnitPart

interface LearnContract {

    interface View : IBaseView {

        fun showBookBanner(banner: BookBanner)

        fun showLearnUnitPart(part: LearnUnitPart)

        fun showAdvertisements(list: List<Advertisement>)
    }

    interface Presenter {

        /**
         * Callers that omit the key request the study_center advertisements.
         */
        fun getAdvertisement(advertisement: String = "study_center")
    }
}
