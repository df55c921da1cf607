/*
 * Two-level data holder: the outer object carries ten ints and two Strings plus a list of
 * AgentBindingDetail entries, and each entry repeats nine of those fields without a list of its
 * own. Callers fill the outer object through its setters, build the entries separately and attach
 * them through setSubAgents. No method computes or checks any value, so the counts held at each
 * level are whatever callers set.
 */
package com.talrorel.teacher.talrorel.common.bean;

import java.util.List;

public class BindingDetail {

    private int id;
    private int agentType;
    private int tchrActvNmbr;
    private int isActv;
    private int inactvTm;
    private String usrNm;
    private String agentCd;
    private int tchrNmbr;
    private int tchrRestNmbr;
    private int directTchrNmbr;
    /**
     * Starts as null, not an empty list, so code iterating the entries must check for null first.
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

    /**
     * Returns the stored list itself, so adding or removing entries through the returned reference
     * changes this object's contents.
     */
    public List<AgentBindingDetail> getSubAgents() {
        return subAgents;
    }

    /**
     * Keeps the caller's list reference as is; later changes the caller makes to that list remain
     * visible here.
     */
    public void setSubAgents(List<AgentBindingDetail> subAgents) {
        this.subAgents = subAgents;
    }

    /**
     * Its field is declared at the end of the outer class, after the accessors, but it is an
     * ordinary int defaulting to 0 like the others.
     */
    public int getDirectTchrRestNmbr() {
        return directTchrRestNmbr;
    }

    public void setDirectTchrRestNmbr(int directTchrRestNmbr) {
        this.directTchrRestNmbr = directTchrRestNmbr;
    }

    private int directTchrRestNmbr;

    /**
     * Non-static inner class: every instance carries an implicit reference to an enclosing
     * BindingDetail, and its constructor takes that instance as a hidden parameter, so it must be
     * created as outer.new AgentBindingDetail(), and any reflective instantiation has to supply
     * the enclosing object.
     */
    public class AgentBindingDetail {

        /**
         * Repeats the outer class's first nine fields but has no directTchrNmbr,
         * directTchrRestNmbr or subAgents, so the structure nests only one level deep.
         */
        private int id;
        private int agentType;
        private int tchrActvNmbr;
        private int isActv;
        private int inactvTm;
        private String usrNm;
        private String agentCd;
        private int tchrNmbr;
        private int tchrRestNmbr;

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
