/*
 * Holds one question entry: question text and picture, the answer as text and raw JSON, quiz JSON,
 * and answer and quiz content as lists of Answer objects. Each Answer is a picture carrying
 * InnerAudio recordings placed at x and y coordinates on it. Nothing here converts between the
 * JSON strings and the lists, so the two forms are set independently by whoever fills the object.
 */
package com.talrorel.teacher.common.bean;

import java.util.List;

/**
 * 典型题(问题及答案)
 */
public class FAQData {
    /**
     * Integer rather than int, so an entry without an id reads as null instead of 0.
     */
    private Integer faqId;          // 典型题ID
    private int relId;              // 关联ID
    private String title;           // 标题
    private String qstnCmmnt;       // 问题描述
    private String qstnPctr;        // 问题图片
    private long insrtTmstmp;       // 创建时间
    private String ansCmmnt;        // 答案描述
    private String ansJson;         // 答案(JSON)
    private String quizJson;        // 题目(JSON)
    /**
     * Both lists use Answer, so a quiz item has the same picture-plus-audio shape as an answer.
     * Answer is a non-static inner class: each element holds a reference to an FAQData, and Java
     * code can only create one through an existing FAQData instance.
     */
    private List<Answer> answerList;    // 答案列表
    private List<Answer> quizList;      // 题目列表

    public Integer getFaqId() {
        return faqId;
    }

    public void setFaqId(Integer faqId) {
        this.faqId = faqId;
    }

    public int getRelId() {
        return relId;
    }

    public String getTitle() {
        return title;
    }

    public String getQstnCmmnt() {
        return qstnCmmnt;
    }

    public void setQstnCmmnt(String qstnCmmnt) {
        this.qstnCmmnt = qstnCmmnt;
    }

    public String getQstnPctr() {
        return qstnPctr;
    }

    public void setQstnPctr(String qstnPctr) {
        this.qstnPctr = qstnPctr;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }

    public String getAnsCmmnt() {
        return ansCmmnt;
    }

    public void setAnsCmmnt(String ansCmmnt) {
        this.ansCmmnt = ansCmmnt;
    }

    public String getAnsJson() {
        return ansJson;
    }

    public void setAnsJson(String ansJson) {
        this.ansJson = ansJson;
    }

    public void setQuizJson(String quizJson) {
        this.quizJson = quizJson;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public List<Answer> getQuizList() {
        return quizList;
    }

    public void setQuizList(List<Answer> quizList) {
        this.quizList = quizList;
    }

    /**
     * 一张答案图片及图上的录音
     */
    public class Answer {
        private String picUrl;              // 图片地址
        /**
         * InnerAudio is likewise inner to Answer, so creating a recording in code needs an Answer
         * instance.
         */
        private List<InnerAudio> audioList; // 图上的录音

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public List<InnerAudio> getAudioList() {
            return audioList;
        }

        public void setAudioList(List<InnerAudio> audioList) {
            this.audioList = audioList;
        }

        /**
         * 录音及其在图片上的位置
         */
        public class InnerAudio {
            private String audioUrl;    // 录音地址
            private String audioNum;    // 录音序号
            private String audioType;   // 录音来源
            /**
             * No unit or range is enforced for x and y here; any doubles are accepted.
             */
            private double x;           // 横坐标
            private double y;           // 纵坐标

            public String getAudioUrl() {
                return audioUrl;
            }

            public void setAudioUrl(String audioUrl) {
                this.audioUrl = audioUrl;
            }

            public String getAudioNum() {
                return audioNum;
            }

            public void setAudioNum(String audioNum) {
                this.audioNum = audioNum;
            }

            public String getAudioType() {
                return audioType;
            }

            public void setAudioType(String audioType) {
                this.audioType = audioType;
            }

            public double getX() {
                return x;
            }

            public void setX(double x) {
                this.x = x;
            }

            public double getY() {
                return y;
            }

            public void setY(double y) {
                this.y = y;
            }
        }
    }
}
