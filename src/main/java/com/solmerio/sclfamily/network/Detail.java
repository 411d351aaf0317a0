/*
 * Holds one employee record that Gson reads from or writes to JSON. Each field's @SerializedName
 * gives the exact, case-sensitive JSON key for that field, such as "EmpCode" for empCode, so a key
 * spelled "empCode" would leave the field null. All seven values stay as raw strings, with no
 * parsing or checks. The getters and setters only read and assign fields. Since the class
 * implements Serializable and every field is a String, instances can go through Java serialization
 * as they are.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Detail implements Serializable {

        @Expose
        @SerializedName(value = "Address")
        private String address;
        @Expose
        @SerializedName(value = "DepartmentName")
        private String departmentName;
        @Expose
        @SerializedName(value = "EmpCode")
        private String empCode;
        @Expose
        @SerializedName(value = "EmpName")
        private String empName;
        /**
         * Because the mobile number is kept as a String, a leading zero or a plus sign survives
         * the round trip.
         */
        @Expose
        @SerializedName(value = "Mobile")
        private String mobile;
        @Expose
        @SerializedName(value = "OfficialEmail")
        private String officialEmail;
        @Expose
        @SerializedName(value = "Sex")
        private String sex;

        public String getAddress() {
            return address;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getEmpCode() {
            return empCode;
        }

        public String getEmpName() {
            return empName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOfficialEmail() {
            return officialEmail;
        }

        public String getSex() {
            return sex;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public void setEmpCode(String empCode) {
            this.empCode = empCode;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setOfficialEmail(String officialEmail) {
            this.officialEmail = officialEmail;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }



    }
