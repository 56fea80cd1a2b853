package com.sylario.tutuenglish.util;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sylario.tutuenglish.database.entity.Answer;

/**
 * Converts {@link Answer} to and from JSON.
 */

public class AnswerCover {

    /**
     * Gson serialises the whole Answer, so renaming one of its fields changes the JSON key and
     * breaks JSON that was stored earlier.
     */
    public String answerToJson(Answer answer) {
        return GsonUtils.toJson(answer);
    }

    /**
     * Returns null without parsing when StringUtils.isEmpty(json) holds, so callers must accept a null
     * Answer.
     */
    public Answer jsonToAnswer(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, Answer.class);
    }
}
