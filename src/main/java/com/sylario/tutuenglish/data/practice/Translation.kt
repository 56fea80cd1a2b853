/*
 * Nested immutable data classes model a word-lookup response: a status code plus an optional
 * dictionary holding base word info (inflected forms, and phonetic symbols with meanings grouped
 * by part) and Collins entries with definitions and examples. Most references are nullable, so
 * readers must null-check each level before use.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep

@Keep
data class Translation(
    val message: Dict?,
    val status: Int
) {
    @Keep
    data class Dict(
        val baesInfo: BaseInfo?,
        val collins: List<Collins?>?

    )

    @Keep
    data class BaseInfo(
        val word_name: String,
        val exchange: Exchange?,
        val symbols: List<Symbol>?
    ) {

        /**
         * Each inflection category is a nullable list of nullable strings, so a category may be
         * absent or empty, or hold null items.
         */
        @Keep
        data class Exchange(
            val word_pl: List<String?>?,
            val word_past: List<String?>?,
            val word_done: List<String?>?,
            val word_ing: List<String?>?,
            val word_third: List<String?>?,
            val word_er: List<String?>?,
            val word_est: List<String?>?,
            val word_prep: List<String?>?,
            val word_adv: List<String?>?,
            val word_verb: List<String?>?,
            val word_noun: List<String?>?,
            val word_adj: List<String?>?,
            val word_conn: List<String?>?
        )

        /**
         * Unlike the surrounding types, every field here is non-null, including the parts list.
         */
        @Keep
        data class Symbol(
            val ph_en: String,
            val ph_am: String,
            val ph_en_mp3: String,
            val ph_am_mp3: String,
            val ph_tts_mp3: String,
            val parts: List<Part>
        ) {
            @Keep
            data class Part(
                val part: String,
                val means: List<String>

            )
        }
    }
    @Keep
    data class Sentence(
        val Network_en: String,
        val Network_cn: String,
        val tts_mp3: String
    )
    @Keep
    data class Collins(
        val entry:List<Entry>
    ){
        @Keep
        data class Entry(
            val posp: String,
            val tran: String,
            val def: String,
            val example: List<Example>
        ){
            @Keep
            data class Example(
                val ex:String,
                val tran: String,
                val tts_mp3:String
            )
        }
    }
}
