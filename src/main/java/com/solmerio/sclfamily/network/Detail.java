package com.solmerio.sclfamily.network;

import com.google.a.a.a_2;
import com.google.a.a.c;

import java.io.Serializable;

/**
 * One employee entry of the "Details" list in LeaveRequesterData. Every field, Mobile and EmpCode
 * included, is a String with no checks or defaults, so a getter returns null for any field never
 * set. Being Serializable, it can be put whole into an Intent or Bundle.
 */
public class Detail implements Serializable {

        @a_2
        @c(a = "Address")
        private String address;
        @a_2
        @c(a = "DepartmentName")
        private String departmentName;
        @a_2
        @c(a = "EmpCode")
        private String empCode;
        @a_2
        @c(a = "EmpName")
        private String empName;
        @a_2
        @c(a = "Mobile")
        private String mobile;
        @a_2
        @c(a = "OfficialEmail")
        private String officialEmail;
        @a_2
        @c(a = "Sex")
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
