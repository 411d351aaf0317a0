// Part of the HR web service stand-in (see HrServer): the AttendanceService calls. A day's status comes from the
// seed data (punches of the current month, holidays) and from approved leave and OD; correction requests made
// while the server runs go to the employee's approver, and an approved one replaces that day's times.
package hrservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AttendanceService {

    private final HrServer hr;
    private final LeaveService leave;
    private final OutDutyService outDuty;
    private final List<String> holidays = new ArrayList<>();
    private final Map<String, JsonObject> corrections = new LinkedHashMap<>();
    private int nextId = 1;

    AttendanceService(HrServer hr, LeaveService leave, OutDutyService outDuty, JsonObject seed) {
        this.hr = hr;
        this.leave = leave;
        this.outDuty = outDuty;
        for (JsonElement day : seed.getAsJsonArray("holidays")) {
            holidays.add(day.getAsString());
        }
    }

    Object call(String method, List<String> args, JsonObject body, String caller) {
        if (method.equals("GET") && args.size() == 3 && args.get(0).equals("List")) {
            List<Map<String, String>> rows = new ArrayList<>();
            if (args.get(1).equals("self") && args.get(2).equals("M")) {
                LocalDate today = LocalDate.now();
                for (LocalDate day = today.withDayOfMonth(1); !day.isAfter(today); day = day.plusDays(1)) {
                    rows.add(row(caller, day, correctionOf(caller, day)));
                }
            } else {
                for (JsonObject correction : corrections.values()) {
                    String empCode = correction.get("empCode").getAsString();
                    boolean mine = args.get(1).equals("self") ? empCode.equals(caller) : caller.equals(leave.approverOf(empCode));
                    if (mine && correction.get("state").getAsString().equals(args.get(2))) {
                        Map<String, String> row = row(empCode, day(correction), correction);
                        row.put("inTime", correction.get("inTime").getAsString());
                        row.put("outTime", correction.get("outTime").getAsString());
                        row.put("empName", hr.employees.get(empCode).get("empName").getAsString());
                        rows.add(row);
                    }
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("attendanceObject", rows);
            return answer;
        }
        if (method.equals("POST") && args.size() == 1 && args.get(0).equals("Update")) {
            JsonObject correction = body.deepCopy();
            correction.addProperty("empCode", caller);
            correction.addProperty("state", "P");
            JsonObject earlier = correctionOf(caller, day(correction));
            if (earlier != null && earlier.get("state").getAsString().equals("P")) {
                return HrServer.message("A correction for this day is already pending");
            }
            correction.addProperty("attendanceID", String.valueOf(nextId++));
            corrections.put(correction.get("attendanceID").getAsString(), correction);
            return HrServer.message("Correction request sent for approval");
        }
        if (method.equals("PUT") && args.size() == 2 && (args.get(0).equals("Approve") || args.get(0).equals("Reject"))) {
            JsonObject correction = corrections.get(args.get(1));
            if (correction == null || !caller.equals(leave.approverOf(correction.get("empCode").getAsString()))) {
                return HrServer.message("You are not the approver of this request");
            }
            if (!correction.get("state").getAsString().equals("P")) {
                return HrServer.message("Only pending requests can be approved or rejected");
            }
            correction.addProperty("state", args.get(0).equals("Approve") ? "A" : "R");
            return HrServer.message(args.get(0).equals("Approve") ? "Approved" : "Rejected");
        }
        return null;
    }

    /** One day of an employee: its status, times (an approved correction's, else the punch's) and correction. */
    private Map<String, String> row(String empCode, LocalDate day, JsonObject correction) {
        JsonObject punch = punch(empCode, day);
        String status;
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            status = "D";
        } else if (holidays.contains(day.format(LeaveService.DATE).substring(0, 5))) {
            status = "H";
        } else if (leave.approvedOn(empCode, day)) {
            status = "L";
        } else if (outDuty.approvedOn(empCode, day)) {
            status = "O";
        } else if (punch != null || correction != null && correction.get("state").getAsString().equals("A")) {
            status = "P";
        } else {
            status = "A";
        }
        String midnight = String.valueOf(day.atStartOfDay().toEpochSecond(ZoneOffset.UTC));
        Map<String, String> row = new LinkedHashMap<>();
        row.put("attendanceID", correction == null ? "" : correction.get("attendanceID").getAsString());
        row.put("attendanceStatus", status);
        row.put("empCode", empCode);
        row.put("inTime", punch == null ? midnight : seconds(day, punch.get("in").getAsString()));
        row.put("outTime", punch == null ? midnight : seconds(day, punch.get("out").getAsString()));
        row.put("remarks", correction == null ? "" : LeaveService.text(correction, "remarks"));
        row.put("state", correction == null ? "" : correction.get("state").getAsString());
        if (correction != null && correction.get("state").getAsString().equals("A")) {
            row.put("inTime", correction.get("inTime").getAsString());
            row.put("outTime", correction.get("outTime").getAsString());
        }
        return row;
    }

    private JsonObject punch(String empCode, LocalDate day) {
        if (!day.withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1))) {
            return null;
        }
        for (JsonElement punch : hr.employees.get(empCode).getAsJsonArray("punches")) {
            if (punch.getAsJsonObject().get("day").getAsInt() == day.getDayOfMonth()) {
                return punch.getAsJsonObject();
            }
        }
        return null;
    }

    /** The employee's latest correction request for a day, or null. */
    private JsonObject correctionOf(String empCode, LocalDate day) {
        JsonObject latest = null;
        for (JsonObject correction : corrections.values()) {
            if (correction.get("empCode").getAsString().equals(empCode) && day(correction).equals(day)) {
                latest = correction;
            }
        }
        return latest;
    }

    private static LocalDate day(JsonObject correction) {
        return LocalDate.ofEpochDay(Long.parseLong(correction.get("inTime").getAsString()) / 86400);
    }

    private static String seconds(LocalDate day, String time) {
        return String.valueOf(day.atTime(LocalTime.parse(time)).toEpochSecond(ZoneOffset.UTC));
    }
}
