/*
 * Describes an agent's binding state and teacher quota as a two-level tree: the top fields are one
 * agent's own counts and share code, and subAgents lists the agents beneath it as
 * AgentBindingDetail objects. The outer class adds direct-teacher counts that the nested type
 * lacks, and nested entries have no subAgents of their own, so the tree stops one level down. All
 * accessors store and return values unchanged; remaining quotas are stored, not computed from the
 * counts.
 */
package com.talrorel.teacher.common.bean;

import java.util.List;

/**
 * 分类及绑定详情
 */

public class BindingDetail {
    private int id;                 // 编号
    private int agentType;          // 类型
    private int tchrActvNmbr;       // 活跃老师数
    private int isActv;             // 是否有效（0-无效;1-有效）
    /**
     * An int, unlike the long timestamps used by other beans in this package, so values must fit
     * in 32 bits.
     */
    private int inactvTm;           // 有效到期时间（时间戳）
    private String usrNm;           // 用户名
    private String agentCd;         // 分享码
    private int tchrNmbr;           // 教师人数（含下级）
    /**
     * Stored as given; nothing checks it against tchrNmbr, so used and remaining places need not
     * add up to any limit here.
     */
    private int tchrRestNmbr;       // 剩余教师名额
    private int directTchrNmbr;     // 直属教师人数
    private int directTchrRestNmbr; // 直属剩余教师名额

    /**
     * Null until setSubAgents is called; the getter returns the stored list itself, so a caller's
     * changes to it change this object.
     */
    private List<AgentBindingDetail> subAgents;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public int getTchrActvNmbr() {
        return tchrActvNmbr;
    }

    public void setTchrActvNmbr(int tchrActvNmbr) {
        this.tchrActvNmbr = tchrActvNmbr;
    }

    public int getIsActv() {
        return isActv;
    }

    public void setIsActv(int isActv) {
        this.isActv = isActv;
    }

    public int getInactvTm() {
        return inactvTm;
    }

    public void setInactvTm(int inactvTm) {
        this.inactvTm = inactvTm;
    }

    public String getUsrNm() {
        return usrNm;
    }

    public void setUsrNm(String usrNm) {
        this.usrNm = usrNm;
    }

    public String getAgentCd() {
        return agentCd;
    }

    public void setAgentCd(String agentCd) {
        this.agentCd = agentCd;
    }

    public int getTchrNmbr() {
        return tchrNmbr;
    }

    public void setTchrNmbr(int tchrNmbr) {
        this.tchrNmbr = tchrNmbr;
    }

    public int getTchrRestNmbr() {
        return tchrRestNmbr;
    }

    public void setTchrRestNmbr(int tchrRestNmbr) {
        this.tchrRestNmbr = tchrRestNmbr;
    }

    public int getDirectTchrNmbr() {
        return directTchrNmbr;
    }

    public void setDirectTchrNmbr(int directTchrNmbr) {
        this.directTchrNmbr = directTchrNmbr;
    }

    public List<AgentBindingDetail> getSubAgents() {
        return subAgents;
    }

    public void setSubAgents(List<AgentBindingDetail> subAgents) {
        this.subAgents = subAgents;
    }

    public int getDirectTchrRestNmbr() {
        return directTchrRestNmbr;
    }

    public void setDirectTchrRestNmbr(int directTchrRestNmbr) {
        this.directTchrRestNmbr = directTchrRestNmbr;
    }

    /**
     * Non-static inner class: each instance holds a reference to an enclosing BindingDetail and
     * must be created through one, as in outer.new AgentBindingDetail(). Its fields mirror the
     * outer ones minus the direct-teacher counts and subAgents.
     */
    public class AgentBindingDetail {
        private int id;                 // 编号
        private int agentType;          // 类型
        private int tchrActvNmbr;       // 活跃老师数
        private int isActv;             // 是否有效（0-无效;1-有效）
        private int inactvTm;           // 有效到期时间（时间戳）
        private String usrNm;           // 用户名
        private String agentCd;         // 分享码
        private int tchrNmbr;           // 教师人数（含下级）
        private int tchrRestNmbr;       // 剩余教师名额

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAgentCd() {
            return agentCd;
        }

        public void setAgentCd(String agentCd) {
            this.agentCd = agentCd;
        }

        public int getAgentType() {
            return agentType;
        }

        public void setAgentType(int agentType) {
            this.agentType = agentType;
        }

        public int getTchrActvNmbr() {
            return tchrActvNmbr;
        }

        public void setTchrActvNmbr(int tchrActvNmbr) {
            this.tchrActvNmbr = tchrActvNmbr;
        }

        public int getIsActv() {
            return isActv;
        }

        public void setIsActv(int isActv) {
            this.isActv = isActv;
        }

        public int getInactvTm() {
            return inactvTm;
        }

        public void setInactvTm(int inactvTm) {
            this.inactvTm = inactvTm;
        }

        public String getUsrNm() {
            return usrNm;
        }

        public void setUsrNm(String usrNm) {
            this.usrNm = usrNm;
        }

        public int getTchrNmbr() {
            return tchrNmbr;
        }

        public void setTchrNmbr(int tchrNmbr) {
            this.tchrNmbr = tchrNmbr;
        }

        public int getTchrRestNmbr() {
            return tchrRestNmbr;
        }

        public void setTchrRestNmbr(int tchrRestNmbr) {
            this.tchrRestNmbr = tchrRestNmbr;
        }
    }
}
