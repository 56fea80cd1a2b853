package com.sylario.tutuenglish.util;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sylario.tutuenglish.database.entity.RepeatScore;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * Converts a list of {@link RepeatScore} to and from JSON.
 */

public class RepeatScoreCover implements PropertyConverter<List<RepeatScore>, String> {
    @Override
    public String convertToDatabaseValue(List<RepeatScore> repeatScores) {
        return GsonUtils.toJson(repeatScores);
    }

    @Override
    public List<RepeatScore> convertToEntityProperty(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken keeps the RepeatScore element type, which List.class would
        // erase. Returns null when StringUtils.isEmpty(json) holds.
        return GsonUtils.fromJson(json, new TypeToken<List<RepeatScore>>() {
        }.getType());
    }
}
