/*
 * Wraps a numeric outcome and a message together with a User, that user's agent account and a list
 * of roles. getUser and getAgentAccount create an empty object on first access when none was set,
 * so callers can read or fill nested fields without null checks. getRoleList, by contrast, returns
 * the list as stored, possibly null. getHighestRole scans that list and picks one role by
 * agentType. The nested AgentAccount and Role classes are non-static inner classes, so each
 * instance is tied to an enclosing UserInfo.
 */
package com.talrorel.teacher.common.bean;

import java.util.List;

public class UserInfo {

    private String resultMsg;
    private int resultCode; //		[1:成功]，[0:失败]
    private User user; // (object, optional)
    private AgentAccount agentAccount;
    /**
     * May be null. Within this class only getHighestRole reads it, and it returns null for both a
     * null and an empty list.
     */
    private List<Role> roleList;

    public AgentAccount getAgentAccount() {
        // The new AgentAccount is stored in the field, so repeated calls return the same instance
        // and edits to it persist. After setAgentAccount(null), the next call creates a fresh
        // empty one.
        if(agentAccount==null){
            agentAccount=new AgentAccount();
        }
        return agentAccount;
    }
    
    // Returns the role with the largest agentType; on ties the earlier one is kept.
    public Role getHighestRole(){
        // Example: for agentTypes [2, 5, 5, 3], role takes 2 at index 0, then 5 at index 1. Index
        // 2 only ties and index 3 is smaller, so the role at index 1 is returned.
        Role role=null;
        if(roleList!=null){
            // size is read once before the loop, so the list must not be resized while it is being
            // scanned.
            for(int i=0,size=roleList.size();i<size;i++){
                // The null test comes first and short-circuits, so the first element is taken
                // without any comparison. After that, a candidate replaces role only if its
                // agentType is strictly larger.
                role=role!=null&&roleList.get(i).getAgentType()<=role.getAgentType()?role:roleList.get(i);
            }
        }
        return role;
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
        // Same lazy pattern as getAgentAccount. Combined with User.getUuid, calling
        // getUser().getUuid() on a fresh UserInfo creates both a User and a random uuid.
        if(user==null){
            user=new User();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Role> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<Role> roleList) {
        this.roleList = roleList;
    }

    /**
     * Non-static inner class: getAgentAccount can call new AgentAccount() because it runs inside a
     * UserInfo. Code outside needs an existing instance, as in info.new AgentAccount().
     */
    public class AgentAccount{
        /**
         * id :	用户账户Id
         * uuid :	用户账户 UUID
         * ggrphyCd :	地域代码
         * cmpnyNm :	公司名称
         * addr :	通讯地址
         * zip :	邮编
         * idFrontPictr :	身份证正面照片
         * idBackPictr :	身份证反面照片
         * updtTmstmp :	更新时间戳
         * insrtTmstmp :	创建时间戳
         * insrtUsr :	创建用户
         * updtUsr :	更新用户
         */

        private int id;
        private String uuid;
        private String ggrphyCd;
        private String cmpnyNm;
        private String addr;
        private String zip;
        private String idFrontPictr;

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

        private String idBackPictr;
        private String updtTmstmp;
        /**
         * A long, while updtTmstmp is a String, matching the mixed timestamp types in User.
         */
        private long insrtTmstmp;
        private String insrtUsr;
        private String updtUsr;

        @Override
        public String toString() {
            // null String fields print as 'null'. insrtTmstmp is printed before updtTmstmp, the
            // reverse of their declaration order.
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

    /**
     * Also a non-static inner class, created from outside as info.new Role(). getHighestRole
     * compares instances only by agentType.
     */
    public class Role{
        /**
         * id :	角色Id
         * agentCd :	代码
         * agentType :	代理/合作伙伴/运营商
         * tchrNmbr :	教员名额
         * tchrRestNmbr :	教员剩余名额
         */

        private String id;
        private String agentCd;
        /**
         * The only field getHighestRole reads: larger values rank higher, and ties keep the
         * earlier role.
         */
        private int agentType;
        private int tchrNmbr;
        private int tchrRestNmbr;
        /**
         * A String, while tchrNmbr and tchrRestNmbr are ints, so it is not checked as a number and
         * defaults to null rather than 0.
         */
        private String activatedTchrNumber;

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

}
