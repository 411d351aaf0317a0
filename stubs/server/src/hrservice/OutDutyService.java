// Part of the HR web service stand-in (see HrServer): the OutDutyService calls, over the OD and tour requests made
// while the server runs.
package hrservice;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OutDutyService {

    private final HrServer hr;
    private final LeaveService leave;
    private final Map<String, JsonObject> ods = new LinkedHashMap<>();
    private int nextId = 1;

    OutDutyService(HrServer hr, LeaveService leave) {
        this.hr = hr;
        this.leave = leave;
    }

    Object call(String method, List<String> args, JsonObject body, String caller) {
        if (method.equals("POST") && args.isEmpty()) {
            return create(body, caller);
        }
        if (method.equals("PUT") && args.size() == 2 && args.get(0).equals("update")) {
            JsonObject od = own(args.get(1), caller);
            return HrServer.message(od == null ? "Only your pending requests can be updated" : "Updated & Mail Sent");
        }
        if (method.equals("PUT") && args.size() == 2 && (args.get(0).equals("Approve") || args.get(0).equals("Cancel"))) {
            return decide(args.get(1), args.get(0).equals("Approve"), body, caller);
        }
        if (method.equals("DELETE") && args.size() == 1) {
            if (own(args.get(0), caller) == null) {
                return HrServer.message("Only your pending requests can be deleted");
            }
            ods.remove(args.get(0));
            return HrServer.message("Deleted");
        }
        if (method.equals("GET") && args.size() >= 2 && (args.get(1).equals("self") || args.get(1).equals("others"))) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject od : ods.values()) {
                String requestor = od.get("requestor").getAsString();
                boolean mine = args.get(1).equals("self") ? requestor.equals(args.get(0))
                        : args.get(0).equals(leave.approverOf(requestor));
                if (mine && (args.size() == 2 || od.get("status").getAsString().equals(args.get(2)))) {
                    rows.add(od);
                }
            }
            Map<String, Object> answer = HrServer.message("Success");
            answer.put("odData", rows);
            return answer;
        }
        return null;
    }

    private Object create(JsonObject request, String caller) {
        if (!caller.equals(LeaveService.text(request, "requestor"))) {
            return HrServer.message("You can only apply for yourself");
        }
        LocalDateTime start;
        LocalDateTime end;
        try {
            start = at(request, "start");
            end = at(request, "end");
        } catch (RuntimeException e) {
            return HrServer.message("Start and end dates are required");
        }
        if (start.isAfter(end)) {
            return HrServer.message("End date is before start date");
        }
        for (JsonObject od : ods.values()) {
            if (od.get("requestor").getAsString().equals(caller) && !od.get("status").getAsString().equals("R")
                    && !at(od, "start").isAfter(end) && !at(od, "end").isBefore(start)) {
                return HrServer.message("An OD/Tour is already applied for this time");
            }
        }
        JsonObject od = request.deepCopy();
        od.addProperty("outDutyID", String.valueOf(nextId++));
        od.addProperty("requestorName", hr.employees.get(caller).get("empName").getAsString());
        od.addProperty("status", "P");
        od.addProperty("approverComment", "");
        od.addProperty("requestDate", LocalDate.now().format(LeaveService.DATE));
        ods.put(od.get("outDutyID").getAsString(), od);
        Map<String, Object> answer = HrServer.message("Validated & Created");
        answer.put("odData", new Object[]{od});
        return answer;
    }

    private Object decide(String id, boolean approve, JsonObject body, String caller) {
        JsonObject od = ods.get(id);
        if (od == null || !caller.equals(leave.approverOf(od.get("requestor").getAsString()))) {
            return HrServer.message("You are not the approver of this request");
        }
        if (!od.get("status").getAsString().equals("P")) {
            return HrServer.message("Only pending requests can be approved or rejected");
        }
        od.addProperty("status", approve ? "A" : "R");
        od.addProperty("approver", caller);
        od.addProperty("approverComment", LeaveService.text(body, "approverComment"));
        od.addProperty("approvedAt", LocalDate.now().format(LeaveService.DATE));
        return HrServer.message(approve ? "Approved" : "Rejected");
    }

    /** True when the employee has an approved OD or tour on the day. */
    boolean approvedOn(String empCode, LocalDate day) {
        for (JsonObject od : ods.values()) {
            if (od.get("requestor").getAsString().equals(empCode) && od.get("status").getAsString().equals("A")
                    && !at(od, "start").toLocalDate().isAfter(day) && !at(od, "end").toLocalDate().isBefore(day)) {
                return true;
            }
        }
        return false;
    }

    /** The caller's own pending request, or null. */
    private JsonObject own(String id, String caller) {
        JsonObject od = ods.get(id);
        return od != null && od.get("requestor").getAsString().equals(caller)
                && od.get("status").getAsString().equals("P") ? od : null;
    }

    private static LocalDateTime at(JsonObject od, String which) {
        return LocalDate.parse(LeaveService.text(od, which + "Date"), LeaveService.DATE).atTime(
                Integer.parseInt(LeaveService.text(od, which + "Hour")), Integer.parseInt(LeaveService.text(od, which + "Min")));
    }
}
