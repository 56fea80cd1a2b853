package com.sylario.tutuenglish.view.course.testhistory

import com.sylario.tutuenglish.base.BasePresenter

class TestHistoryPresenter : BasePresenter<Any>()
