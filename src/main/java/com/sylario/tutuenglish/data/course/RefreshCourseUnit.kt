package com.sylario.tutuenglish.data.course

/** Event posted when a course order is paid, so the course's units are loaded again. */
class RefreshCourseUnit
