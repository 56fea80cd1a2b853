/*
 * Models a sentence evaluation response as nested beans: the top level holds ids, an audio URL,
 * the reference text and an eof value, and its result field leads to a ResultBean with overall
 * values, a fluency and a rhythm sub-object and a list of DetailsBean entries. The Gson annotation
 * on charX shows these classes are filled from JSON, each field under its own name unless
 * annotated. No class computes anything: getters return stored values and setters overwrite them.
 * Each toString calls the next level's toString, so one call on the top object prints the whole
 * tree.
 */
package com.sylario.tutuenglish.data.practice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SentenceResult {

    /**
     * The identifiers and dtLastResponse are kept as plain strings; nothing here parses them into
     * numbers or dates.
     */
    private String applicationId;
    private String audioUrl;
    private String dtLastResponse;
    /**
     * Stored as a plain int with no meaning given to its values here; it stays 0 when it is never
     * set.
     */
    private int eof;
    private String recordId;
    private String refText;
    /**
     * Null until set or until the JSON carries a result object; getResult then returns null and
     * toString prints result=null.
     */
    private ResultBean result;
    private String tokenId;

    public String getApplicationId() {
        return applicationId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getDtLastResponse() {
        return dtLastResponse;
    }

    public int getEof() {
        return eof;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRefText() {
        return refText;
    }

    /**
     * Returns the nested ResultBean itself, not a copy, so setters called on it change this
     * object's result.
     */
    public ResultBean getResult() {
        return result;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDtLastResponse(String dtLastResponse) {
        this.dtLastResponse = dtLastResponse;
    }

    public void setEof(int eof) {
        this.eof = eof;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    /**
     * Replaces the whole nested tree at once; the previous ResultBean is no longer reachable from
     * this object.
     */
    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    @Override
    public String toString() {
        // Concatenation calls result.toString(), which in turn prints fluency, rhythm and each
        // details entry, so the text grows with the length of the details list.
        return "SentenceResult{" +
                "applicationId='" + applicationId + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", dtLastResponse='" + dtLastResponse + '\'' +
                ", eof=" + eof +
                ", recordId='" + recordId + '\'' +
                ", refText='" + refText + '\'' +
                ", result=" + result +
                ", tokenId='" + tokenId + '\'' +
                '}';
    }

    /**
     * Static nested class, so it can be created without an enclosing SentenceResult instance; the
     * three classes nested in it are static for the same reason.
     */
    public static class ResultBean {

        /**
         * accuracy, integrity, overall, precision and pron are float and keep fractional parts,
         * while delaytime, forceout, pretime, rank, systime and wavetime are int and hold whole
         * numbers only.
         */
        private float accuracy;
        private int delaytime;
        /**
         * fluency and rhythm are single nested objects while details is a list; each of the three
         * is null when never set.
         */
        private FluencyBean fluency;
        private int forceout;
        private float integrity;
        private float overall;
        private float precision;
        private int pretime;
        private float pron;
        private int rank;
        /**
         * res and version are kept as raw strings; nothing in these classes reads or splits them.
         */
        private String res;
        private RhythmBean rhythm;
        private int systime;
        private String version;
        private int wavetime;
        /**
         * A JSON array fills this with one DetailsBean per element; an empty array gives an empty
         * list, while a missing key leaves it null.
         */
        private List<DetailsBean> details;

        public float getAccuracy() {
            return accuracy;
        }

        public int getDelaytime() {
            return delaytime;
        }

        /**
         * Returns the stored list itself, so adding or removing entries through it changes this
         * bean.
         */
        public List<DetailsBean> getDetails() {
            return details;
        }

        public FluencyBean getFluency() {
            return fluency;
        }

        public int getForceout() {
            return forceout;
        }

        public float getIntegrity() {
            return integrity;
        }

        public float getOverall() {
            return overall;
        }

        public float getPrecision() {
            return precision;
        }

        public int getPretime() {
            return pretime;
        }

        public float getPron() {
            return pron;
        }

        public int getRank() {
            return rank;
        }

        public String getRes() {
            return res;
        }

        public RhythmBean getRhythm() {
            return rhythm;
        }

        public int getSystime() {
            return systime;
        }

        public String getVersion() {
            return version;
        }

        public int getWavetime() {
            return wavetime;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public void setDelaytime(int delaytime) {
            this.delaytime = delaytime;
        }

        /**
         * Stores the given list itself, so later changes the caller makes to it show up in this
         * bean and in its toString.
         */
        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        public void setFluency(FluencyBean fluency) {
            this.fluency = fluency;
        }

        public void setForceout(int forceout) {
            this.forceout = forceout;
        }

        public void setIntegrity(float integrity) {
            this.integrity = integrity;
        }

        public void setOverall(float overall) {
            this.overall = overall;
        }

        public void setPrecision(float precision) {
            this.precision = precision;
        }

        public void setPretime(int pretime) {
            this.pretime = pretime;
        }

        public void setPron(float pron) {
            this.pron = pron;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public void setRhythm(RhythmBean rhythm) {
            this.rhythm = rhythm;
        }

        public void setSystime(int systime) {
            this.systime = systime;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setWavetime(int wavetime) {
            this.wavetime = wavetime;
        }

        @Override
        public String toString() {
            // Appends fluency, rhythm and details through their own toString; the list prints as
            // square brackets around each DetailsBean text, and any null member prints as null.
            return "ResultBean{" +
                    "accuracy=" + accuracy +
                    ", delaytime=" + delaytime +
                    ", fluency=" + fluency +
                    ", forceout=" + forceout +
                    ", integrity=" + integrity +
                    ", overall=" + overall +
                    ", precision=" + precision +
                    ", pretime=" + pretime +
                    ", pron=" + pron +
                    ", rank=" + rank +
                    ", res='" + res + '\'' +
                    ", rhythm=" + rhythm +
                    ", systime=" + systime +
                    ", version='" + version + '\'' +
                    ", wavetime=" + wavetime +
                    ", details=" + details +
                    '}';
        }

        /**
         * Its overall field is separate from ResultBean.overall and RhythmBean.overall; each lives
         * in its own nested object, so the shared name does not clash.
         */
        public static class FluencyBean {

            private float overall;
            /**
             * pause and speed are whole numbers, while overall in this class is a float.
             */
            private int pause;
            private int speed;

            public float getOverall() {
                return overall;
            }

            public int getPause() {
                return pause;
            }

            public int getSpeed() {
                return speed;
            }

            public void setOverall(float overall) {
                this.overall = overall;
            }

            public void setPause(int pause) {
                this.pause = pause;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            @Override
            public String toString() {
                return "FluencyBean{" +
                        "overall=" + overall +
                        ", pause=" + pause +
                        ", speed=" + speed +
                        '}';
            }
        }

        /**
         * All four values are float and read 0.0 until set.
         */
        public static class RhythmBean {

            private float overall;
            private float sense;
            private float stress;
            private float tone;

            public float getOverall() {
                return overall;
            }

            public float getSense() {
                return sense;
            }

            public float getStress() {
                return stress;
            }

            public float getTone() {
                return tone;
            }

            public void setOverall(float overall) {
                this.overall = overall;
            }

            public void setSense(float sense) {
                this.sense = sense;
            }

            public void setStress(float stress) {
                this.stress = stress;
            }

            public void setTone(float tone) {
                this.tone = tone;
            }

            @Override
            public String toString() {
                return "RhythmBean{" +
                        "overall=" + overall +
                        ", sense=" + sense +
                        ", stress=" + stress +
                        ", tone=" + tone +
                        '}';
            }
        }

        /**
         * One entry of the details list; every numeric field is an int, so fractional values
         * cannot be held.
         */
        public static class DetailsBean {

            /**
             * char is a Java keyword and cannot be a field name, so the field is called charX and
             * this annotation maps it to the JSON key char.
             */
            @SerializedName("char")
            private String charX;
            /**
             * start, end and dur are stored independently; nothing here derives one from the
             * others, so a set of 100, 350 and 250 and a set of 100, 350 and 0 are both kept
             * exactly as given.
             */
            private int dur;
            private int end;
            private int fluency;
            /**
             * The ref and score fields come in pairs for liaison, sense, stress and tone; each
             * pair is stored side by side and nothing here compares the two values.
             */
            private int liaisonref;
            private int liaisonscore;
            private int score;
            private int senseref;
            private int sensescore;
            private int start;
            private int stressref;
            private int stressscore;
            private int toneref;
            private int tonescore;
            /**
             * With no annotation, Gson's default naming reads this from the key is_pause, which is
             * also why its accessors are named getIs_pause and setIs_pause.
             */
            private int is_pause;

            public String getCharX() {
                return charX;
            }

            public int getDur() {
                return dur;
            }

            public int getEnd() {
                return end;
            }

            public int getFluency() {
                return fluency;
            }

            public int getIs_pause() {
                return is_pause;
            }

            public int getLiaisonref() {
                return liaisonref;
            }

            public int getLiaisonscore() {
                return liaisonscore;
            }

            public int getScore() {
                return score;
            }

            public int getSenseref() {
                return senseref;
            }

            public int getSensescore() {
                return sensescore;
            }

            public int getStart() {
                return start;
            }

            public int getStressref() {
                return stressref;
            }

            public int getStressscore() {
                return stressscore;
            }

            public int getToneref() {
                return toneref;
            }

            public int getTonescore() {
                return tonescore;
            }

            public void setCharX(String charX) {
                this.charX = charX;
            }

            public void setDur(int dur) {
                this.dur = dur;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public void setFluency(int fluency) {
                this.fluency = fluency;
            }

            public void setIs_pause(int is_pause) {
                this.is_pause = is_pause;
            }

            public void setLiaisonref(int liaisonref) {
                this.liaisonref = liaisonref;
            }

            public void setLiaisonscore(int liaisonscore) {
                this.liaisonscore = liaisonscore;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setSenseref(int senseref) {
                this.senseref = senseref;
            }

            public void setSensescore(int sensescore) {
                this.sensescore = sensescore;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public void setStressref(int stressref) {
                this.stressref = stressref;
            }

            public void setStressscore(int stressscore) {
                this.stressscore = stressscore;
            }

            public void setToneref(int toneref) {
                this.toneref = toneref;
            }

            public void setTonescore(int tonescore) {
                this.tonescore = tonescore;
            }

            @Override
            public String toString() {
                // Prints charX in quotes followed by every int field, ending with is_pause; a null
                // charX prints as charX='null'.
                return "DetailsBean{" +
                        "charX='" + charX + '\'' +
                        ", dur=" + dur +
                        ", end=" + end +
                        ", fluency=" + fluency +
                        ", liaisonref=" + liaisonref +
                        ", liaisonscore=" + liaisonscore +
                        ", score=" + score +
                        ", senseref=" + senseref +
                        ", sensescore=" + sensescore +
                        ", start=" + start +
                        ", stressref=" + stressref +
                        ", stressscore=" + stressscore +
                        ", toneref=" + toneref +
                        ", tonescore=" + tonescore +
                        ", is_pause=" + is_pause +
                        '}';
            }
        }
    }
}
