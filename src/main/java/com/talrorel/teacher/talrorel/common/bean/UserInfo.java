/*
 * Groups a result code and message with a User, a role list and an agent account, adding lazy
 * creation and a role-ranking helper. getUser and getAgentAccount create and store an empty object
 * when their field is null, so callers can chain calls on them without null checks. getRoleList,
 * by contrast, returns null until a list is set. Role and AgentAccount are inner, non-static
 * classes, so each of their instances is tied to an enclosing UserInfo.
 */
package com.talrorel.teacher.talrorel.common.bean;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * An int here, whereas QueryAgentData stores its resultCode as a String.
     */
    private int resultCode;
    private String resultMsg;
    private List<Role> roleList;
    private User user;
    private AgentAccount agentAccount;

    public AgentAccount getAgentAccount() {
        // Lazy creation: a null field, whether never set or cleared by setAgentAccount(null), is
        // replaced by a new AgentAccount bound to this UserInfo. That same object is then returned
        // on later calls.
        if (agentAccount == null) {
            agentAccount = new AgentAccount();
        }
        return agentAccount;
    }

    public void setAgentAccount(AgentAccount agentAccount) {
        this.agentAccount = agentAccount;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public User getUser() {
        // Same lazy pattern as getAgentAccount. The new User has no uuid yet, so its first getUuid
        // call generates one.
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Unlike getUser and getAgentAccount, this returns null when no list was set. getHighestRole
     * handles that case, but other callers must check for it.
     */
    public List<Role> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<Role> roleList) {
        this.roleList = roleList;
    }

    /**
     * Linear scan that keeps the first role with the strictly largest agentType; ties keep the
     * earlier element because the comparison is >. For agentTypes 2, 5, 5, 1 it returns the role
     * at index 1. It returns null for a null or empty list, and a null element makes getAgentType
     * throw NullPointerException.
     */
    public Role getHighestRole() {
        UserInfo.Role target = null;
        if (roleList != null) {
            // size is read once, so the loop assumes the list does not change length while it
            // runs.
            int number = roleList.size();
            for (int i = 0; i < number; i++) {
                if (target == null || roleList.get(i).getAgentType() > target.getAgentType()) {
                    target = roleList.get(i);
                }
            }
        }
        return target;
    }

    /**
     * 用户得角色
     */
    public class Role {
        private String id;
        private String agentCd;       //所属代理编码
        private int agentType;      //代理级别
        private int tchrNmbr;             //所属老师人数
        private int tchrRestNmbr;       //未激活老师人数
        /**
         * A String, unlike the int counts above it, so any arithmetic combining it with them needs
         * parsing first.
         */
        private String activatedTchrNumber; //激活老师人数

        public String getId() {
            return id;
        }

        public void setId(String id) {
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

        public String getActivatedTchrNumber() {
            return activatedTchrNumber;
        }

        public void setActivatedTchrNumber(String activatedTchrNumber) {
            this.activatedTchrNumber = activatedTchrNumber;
        }

        @Override
        public String toString() {
            return "Role{" +
                    "id='" + id + '\'' +
                    ", agentCd='" + agentCd + '\'' +
                    ", agentType=" + agentType +
                    ", tchrNmbr=" + tchrNmbr +
                    ", tchrRestNmbr=" + tchrRestNmbr +
                    ", activatedTchrNumber='" + activatedTchrNumber + '\'' +
                    '}';
        }
    }

    /**
     * Also an inner class: getAgentAccount creates it with this UserInfo as the outer instance,
     * while outside code needs userInfo.new AgentAccount().
     */
    public class AgentAccount {
        private int id;
        private String uuid;
        private String ggrphyCd;
        private String cmpnyNm;
        private String addr;
        private String zip;
        private String idFrontPictr;
        private String idBackPictr;
        /**
         * A long, while updtTmstmp below is a String, so the two timestamps need a conversion
         * before they can be compared.
         */
        private long insrtTmstmp;
        private String updtTmstmp;
        private String insrtUsr;
        private String updtUsr;

        public long getInsrtTmstmp() {
            return insrtTmstmp;
        }

        public void setInsrtTmstmp(long insrtTmstmp) {
            this.insrtTmstmp = insrtTmstmp;
        }

        public String getInsrtUsr() {
            return insrtUsr;
        }

        public void setInsrtUsr(String insrtUsr) {
            this.insrtUsr = insrtUsr;
        }

        public String getUpdtUsr() {
            return updtUsr;
        }

        public void setUpdtUsr(String updtUsr) {
            this.updtUsr = updtUsr;
        }

        public long setInsrtTmstmp() {
            return insrtTmstmp;
        }

        public void getInsrtTmstmp(long insrtTmstmp) {
            this.insrtTmstmp = insrtTmstmp;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getGgrphyCd() {
            return ggrphyCd;
        }

        public void setGgrphyCd(String ggrphyCd) {
            this.ggrphyCd = ggrphyCd;
        }

        public String getCmpnyNm() {
            return cmpnyNm;
        }

        public void setCmpnyNm(String cmpnyNm) {
            this.cmpnyNm = cmpnyNm;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public String getIdFrontPictr() {
            return idFrontPictr;
        }

        public void setIdFrontPictr(String idFrontPictr) {
            this.idFrontPictr = idFrontPictr;
        }

        public String getIdBackPictr() {
            return idBackPictr;
        }

        public void setIdBackPictr(String idBackPictr) {
            this.idBackPictr = idBackPictr;
        }

        public String getUpdtTmstmp() {
            return updtTmstmp;
        }

        public void setUpdtTmstmp(String updtTmstmp) {
            this.updtTmstmp = updtTmstmp;
        }

        @Override
        public String toString() {
            return "AgentAccount{" +
                    "id=" + id +
                    ", uuid='" + uuid + '\'' +
                    ", ggrphyCd='" + ggrphyCd + '\'' +
                    ", cmpnyNm='" + cmpnyNm + '\'' +
                    ", addr='" + addr + '\'' +
                    ", zip='" + zip + '\'' +
                    ", idFrontPictr='" + idFrontPictr + '\'' +
                    ", idBackPictr='" + idBackPictr + '\'' +
                    ", insrtTmstmp=" + insrtTmstmp +
                    ", updtTmstmp='" + updtTmstmp + '\'' +
                    ", insrtUsr='" + insrtUsr + '\'' +
                    ", updtUsr='" + updtUsr + '\'' +
                    '}';
        }
    }


}
