/*
 * Plain holder for one rating entry: an int id, class and course names, a date kept as text, a
 * nickname, an avatar and a star value, each reached only through its own getter and setter.
 */
package com.talrorel.teacher.common.bean;

public class UserRatingData {
   private int evId;
   private String className;
   private String evDate;
   private String nicknm;
   /**
    * A float, so fractional values such as 4.5 are kept. Nothing here limits its range, and it
    * reads 0.0 until set.
    */
   private float star;
   private String avatar;
   private String courseName;

   public String getAvatar() {
      return avatar;
   }

   public void setAvatar(String avatar) {
      this.avatar = avatar;
   }

   public String getClassName() {
      return className;
   }

   public void setClassName(String className) {
      this.className = className;
   }

   public String getEvDate() {
      return evDate;
   }

   public void setEvDate(String evDate) {
      this.evDate = evDate;
   }

   public int getEvId() {
      return evId;
   }

   public void setEvId(int evId) {
      this.evId = evId;
   }

   public String getNicknm() {
      return nicknm;
   }

   public void setNicknm(String nicknm) {
      this.nicknm = nicknm;
   }

   public float getStar() {
      return star;
   }

   public void setStar(float star) {
      this.star = star;
   }

   public String getCourseName() {
      return courseName;
   }

   public void setCourseName(String courseName) {
      this.courseName = courseName;
   }
}
