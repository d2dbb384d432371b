// GPS device actions of the stand-in tracking server: the user's projects and devices, what a new
// device can be given (resellers, companies, branches, users, themes, models, ports, time zones),
// adding a device with its vehicle and changing a device.
package vts.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static vts.stub.StubData.id;
import static vts.stub.StubData.str;

/**
 * getVTSProjectData, getGpsDeviceData, getGpsDeviceResellerDeviceModelVehicleModel, getCompany,
 * getGPSDeviceModel, getVTSTheme, getLocation, getUsers, getPortSpecification, getTimeZoneData,
 * setAddDeviceData, setEditDeviceData.
 */
final class GpsDeviceActions {

    /** The project of a device or user that names none. */
    static final int DEFAULT_PROJECT = 16;

    private GpsDeviceActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("getVTSProjectData", GpsDeviceActions::projects);
        actions.put("getGpsDeviceData", GpsDeviceActions::devices);
        actions.put("getGpsDeviceResellerDeviceModelVehicleModel", GpsDeviceActions::newDeviceChoices);
        actions.put("getCompany", GpsDeviceActions::companies);
        actions.put("getGPSDeviceModel", GpsDeviceActions::deviceModels);
        actions.put("getVTSTheme", GpsDeviceActions::themes);
        actions.put("getLocation", GpsDeviceActions::branches);
        actions.put("getUsers", GpsDeviceActions::users);
        actions.put("getPortSpecification", GpsDeviceActions::portSpecification);
        actions.put("getTimeZoneData", GpsDeviceActions::timeZones);
        actions.put("setAddDeviceData", GpsDeviceActions::addDevice);
        actions.put("setEditDeviceData", GpsDeviceActions::editDevice);
    }

    // ---- the device list ----

    /** The projects the user sees. */
    static Reply projects(Call call) {
        JsonObject account = user(call);
        JsonArray rows = new JsonArray();
        for (JsonObject p : call.data.projects) {
            if (sees(p, account)) {
                JsonObject row = new JsonObject();
                row.addProperty("PROJECTID", String.valueOf(id(p)));
                row.addProperty("PROJECTNAME", str(p, "name"));
                rows.add(row);
            }
        }
        return Reply.success(rows).user(account);
    }

    /** The devices of the user's vehicles; only those of the project when one is given. */
    static Reply devices(Call call) {
        JsonObject account = user(call);
        String projectText = call.field("projectId");
        Integer project = null;
        if (projectText != null && !projectText.isBlank()) {
            JsonObject p = byId(call.data.projects, number(projectText, "projectId"));
            if (p == null || !sees(p, account)) {
                return Reply.fail("Unknown project " + projectText.trim()).user(account);
            }
            project = id(p);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject v : call.data.vehiclesOf(account)) {
            JsonObject device = deviceOf(call.data, id(v));
            if (device != null && (project == null || project == projectOf(device))) {
                rows.add(deviceRow(call, v, device));
            }
        }
        return Reply.success(rows).user(account);
    }

    private static JsonObject deviceRow(Call call, JsonObject v, JsonObject device) {
        StubData data = call.data;
        JsonObject model = byName(data.deviceModels, str(v, "deviceModel"));
        String status = data.status(id(v), call.now);
        JsonObject row = new JsonObject();
        row.addProperty("GPSDEVICEID", str(device, "deviceId"));
        row.addProperty("DEVICENAME", str(v, "imei"));
        row.addProperty("COMPANYID", str(v, "companyId"));
        row.addProperty("COMPANY", StubData.nameOf(data.companies, v.get("companyId")));
        row.addProperty("LOCATIONID", str(v, "branchId"));
        row.addProperty("LOCATION", StubData.nameOf(data.branches, v.get("branchId")));
        row.addProperty("DEVICEMODEL", str(v, "deviceModel"));
        row.addProperty("DEVICEMODELID", model == null ? "" : str(model, "id"));
        row.addProperty("IMEINUMBER", str(v, "imei"));
        row.addProperty("VEHICLEID", String.valueOf(id(v)));
        row.addProperty("VEHICLENUMBER", str(v, "number"));
        row.addProperty("VEHICLENAME", str(v, "name"));
        row.addProperty("SIMNUMBER", str(v, "simNumber"));
        row.addProperty("CREATEDDATE", str(device, "created"));
        row.addProperty("ACTIVATIONDATE", str(device, "activated"));
        // "true" while the device reports
        row.addProperty("STATUS", String.valueOf(!status.equals("INACTIVE") && !status.equals("NODATA")));
        JsonObject zone = timeZone(data, device.get("timeZone").getAsInt());
        row.addProperty("TIMEZONE", zone == null ? "" : str(zone, "name"));
        JsonArray ports = new JsonArray();
        for (JsonElement e : device.getAsJsonArray("ports")) {
            JsonObject port = e.getAsJsonObject();
            JsonObject property = model == null ? null : property(model, port.get("propertyId").getAsInt());
            JsonObject spec = new JsonObject();
            spec.addProperty("DEVICEPORTSPECIFICATIONID", id(port));
            spec.addProperty("MODELPORTSPECIFICATIONID", port.get("propertyId").getAsInt());
            spec.addProperty("PROPERTYNAME", property == null ? "" : str(property, "name"));
            spec.addProperty("PROPERTYCATEGORY", property == null ? "" : str(property, "category"));
            spec.addProperty("PORTALLOCATIONID", port.get("portId").getAsInt());
            spec.addProperty("PORTNAME", model == null ? "" : portName(model, port.get("portId").getAsInt()));
            ports.add(spec);
        }
        row.addProperty("TOTALPORT", String.valueOf(ports.size()));
        row.add("PORTSPECIFICATION", ports);
        if (device.has("expireDate")) {
            row.addProperty("EXPIREDATE", str(device, "expireDate"));
        }
        return row;
    }

    // ---- what a new device can be given ----

    /** In one row: the reseller's device models, the user's resellers, the vehicle models and the reseller's companies. */
    static Reply newDeviceChoices(Call call) {
        JsonObject account = user(call);
        JsonObject reseller = resellerOf(call, account, call.required("resellerId"));
        if (reseller == null) {
            return Reply.fail("Unknown reseller").user(account);
        }
        JsonObject row = new JsonObject();
        row.add("DEVICEMODELDATA", modelRows(call.data, reseller));
        JsonArray resellers = new JsonArray();
        for (JsonObject r : call.data.resellers) {
            if (visible(r, account)) {
                JsonObject o = new JsonObject();
                o.addProperty("RESELLERID", id(r));
                o.addProperty("RESELLERNAME", str(r, "name"));
                resellers.add(o);
            }
        }
        row.add("RESELLERDATA", resellers);
        JsonArray vehicleModels = new JsonArray();
        for (JsonObject m : call.data.vehicleModels) {
            JsonObject o = new JsonObject();
            o.addProperty("VEHICLEMODELID", id(m));
            o.addProperty("VEHICLEMODEL", str(m, "name"));
            vehicleModels.add(o);
        }
        row.add("VEHICLEMODELDATA", vehicleModels);
        row.add("COMPANYDATA", companyRows(call.data, account, reseller));
        return Reply.success(row).user(account);
    }

    /** The companies the user sees: of the reseller when one is given, else all. */
    static Reply companies(Call call) {
        JsonObject account = user(call);
        String resellerText = call.field("resellerId");
        if (resellerText == null || resellerText.isBlank()) {
            return Reply.success(companyRows(call.data, account, null)).user(account);
        }
        JsonObject reseller = resellerOf(call, account, resellerText);
        if (reseller == null) {
            return Reply.fail("Unknown reseller").user(account);
        }
        return Reply.success(companyRows(call.data, account, reseller)).user(account);
    }

    static Reply deviceModels(Call call) {
        JsonObject reseller = reseller(call, call.required("resellerId"));
        if (reseller == null) {
            return Reply.fail("Unknown reseller");
        }
        return Reply.success(modelRows(call.data, reseller));
    }

    static Reply themes(Call call) {
        JsonObject reseller = reseller(call, call.required("resellerId"));
        if (reseller == null) {
            return Reply.fail("Unknown reseller");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject t : call.data.themes) {
            if (t.get("resellerId").getAsInt() == id(reseller)) {
                JsonObject o = new JsonObject();
                o.addProperty("THEMEID", id(t));
                o.addProperty("THEMENAME", str(t, "name"));
                rows.add(o);
            }
        }
        return Reply.success(rows);
    }

    /** The company's branches. */
    static Reply branches(Call call) {
        JsonObject company = company(call, number(call.required("companyId"), "companyId"));
        if (company == null) {
            return Reply.fail("Unknown company");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : call.data.branches) {
            if (b.get("companyId").getAsInt() == id(company)) {
                JsonObject o = new JsonObject();
                o.addProperty("LOCATIONID", id(b));
                o.addProperty("LOCATIONNAME", str(b, "name"));
                rows.add(o);
            }
        }
        return Reply.success(rows);
    }

    /** The users of the reseller's company (of the branch, when one is given) on this server. */
    static Reply users(Call call) {
        JsonObject reseller = reseller(call, call.required("resellerId"));
        int companyId = number(call.required("companyId"), "companyId");
        int branchId = number(call.field("branchId"), "branchId");
        if (reseller == null || !StubData.ints(reseller, "companyIds").contains(companyId)) {
            return Reply.fail("Unknown company");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject a : call.data.accounts) {
            if (!str(a, "server").equalsIgnoreCase(str(call.server, "name"))) {
                continue;
            }
            boolean member = StubData.ints(a, "companyIds").contains(companyId);
            for (JsonObject v : a.has("vehicleIds") ? call.data.vehiclesOf(a) : List.<JsonObject>of()) {
                member |= v.get("companyId").getAsInt() == companyId
                        && (branchId == 0 || v.get("branchId").getAsInt() == branchId);
            }
            if (member) {
                JsonObject o = new JsonObject();
                o.addProperty("USERID", Integer.parseInt(str(a, "userId")));
                o.addProperty("USERNAME", str(a, "userName"));
                rows.add(o);
            }
        }
        return Reply.success(rows);
    }

    /** The model's properties with the ports each may be put on. */
    static Reply portSpecification(Call call) {
        JsonObject model = byId(call.data.deviceModels, number(call.required("deviceModelId"), "deviceModelId"));
        if (model == null) {
            return Reply.fail("Unknown device model");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : model.getAsJsonArray("properties")) {
            JsonObject property = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("MODELPORTSPECIFICATIONID", id(property));
            o.addProperty("PROPERTYNAME", str(property, "name"));
            o.addProperty("PROPERTYCATEGORY", str(property, "category"));
            JsonArray ports = new JsonArray();
            for (JsonElement portIdElement : property.getAsJsonArray("portIds")) {
                int portId = portIdElement.getAsInt();
                JsonObject port = new JsonObject();
                port.addProperty("PORTALLOCATIONID", portId);
                port.addProperty("PORTNAME", portName(model, portId));
                ports.add(port);
            }
            o.add("PORTALLOCATIONDATA", ports);
            rows.add(o);
        }
        return Reply.success(rows);
    }

    static Reply timeZones(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject z : call.data.timeZones) {
            JsonObject o = new JsonObject();
            o.addProperty("TIMEZONEVALUE", z.get("value").getAsInt());
            o.addProperty("TIMEZONENAME", str(z, "name"));
            rows.add(o);
        }
        return Reply.success(rows);
    }

    // ---- writes ----

    /**
     * Adds the device and its vehicle to a company and branch of the reseller (new ones when the
     * id is 0 and a name is given), for the chosen user and, with a login id, for a new user.
     */
    static Reply addDevice(Call call) {
        StubData data = call.data;
        JsonObject reseller = reseller(call, call.required("resellerId"));
        if (reseller == null) {
            return Reply.fail("Unknown reseller");
        }
        String number = call.required("vehicleNumber").trim().toUpperCase(Locale.ROOT);
        String sim = call.required("simNumber").trim();
        String imei = call.required("imei").trim();
        String problem = checkVehicle(data, null, number, sim, imei);
        if (problem != null) {
            return Reply.fail(problem);
        }
        JsonObject vehicleModel = byId(data.vehicleModels, number(call.field("vehicleModelId"), "vehicleModelId"));
        if (vehicleModel == null) {
            return Reply.fail("Unknown vehicle model");
        }
        JsonObject model = byId(data.deviceModels, number(call.field("deviceModelId"), "deviceModelId"));
        if (model == null || !StubData.ints(model, "resellerIds").contains(id(reseller))) {
            return Reply.fail("Unknown device model");
        }
        int themeId = number(call.field("themeId"), "themeId");
        JsonObject theme = byId(data.themes, themeId);
        if (themeId != 0 && (theme == null || theme.get("resellerId").getAsInt() != id(reseller))) {
            return Reply.fail("Unknown theme");
        }
        String projectText = call.field("projectId");
        JsonObject project = byId(data.projects, projectText == null || projectText.isBlank()
                ? DEFAULT_PROJECT : number(projectText, "projectId"));
        if (project == null) {
            return Reply.fail("Unknown project");
        }
        JsonObject zone = timeZone(data, number(call.required("timeZoneId"), "timeZoneId"));
        if (zone == null) {
            return Reply.fail("Unknown time zone");
        }
        String expireDate = expiry(call);
        int companyId = number(call.field("companyId"), "companyId");
        String companyName = text(call, "companyName");
        JsonObject company = company(call, companyId);
        if (companyId == 0 ? companyName.isEmpty()
                : company == null || !StubData.ints(reseller, "companyIds").contains(companyId)) {
            return Reply.fail(companyId == 0 ? "Missing company name" : "Unknown company");
        }
        int branchId = number(call.field("branchId"), "branchId");
        String branchName = text(call, "branchName");
        JsonObject branch = byId(data.branches, branchId);
        if (branchId == 0 ? branchName.isEmpty()
                : branch == null || branch.get("companyId").getAsInt() != companyId) {
            return Reply.fail(branchId == 0 ? "Missing branch name" : "Unknown branch");
        }
        int userId = number(call.field("userId"), "userId");
        JsonObject user = userId == 0 ? null : call.data.account(call.server, String.valueOf(userId));
        if (userId != 0 && user == null) {
            return Reply.fail("Unknown user");
        }
        String loginId = text(call, "loginId");
        if (!loginId.isEmpty() && (text(call, "password").isEmpty() || data.account(call.server, loginId) != null)) {
            return Reply.fail(text(call, "password").isEmpty() ? "Missing password" : "Login id " + loginId + " is taken");
        }
        JsonArray ports = new JsonArray();
        problem = applyPortChanges(data, model, ports, call.field("portData"));
        if (problem != null) {
            return Reply.fail(problem);
        }

        if (company == null) {
            company = new JsonObject();
            company.addProperty("id", nextId(data.companies, "id"));
            company.addProperty("name", companyName);
            data.companies.add(company);
            companyId = id(company);
            reseller.getAsJsonArray("companyIds").add(companyId);
            // the admins of the reseller and of the one above it see the new company
            for (JsonObject a : data.accounts) {
                String r = str(a, "resellerId");
                if (a.has("companyIds") && (r.equals(str(reseller, "id")) || r.equals(str(reseller, "parentId")))) {
                    a.getAsJsonArray("companyIds").add(companyId);
                }
            }
        }
        if (branch == null) {
            branch = new JsonObject();
            branch.addProperty("id", nextId(data.branches, "id"));
            branch.addProperty("companyId", companyId);
            branch.addProperty("name", branchName);
            data.branches.add(branch);
        }
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", nextId(data.vehicles, "id"));
        vehicle.addProperty("number", number);
        vehicle.addProperty("name", str(vehicleModel, "name"));
        vehicle.addProperty("type", str(vehicleModel, "type"));
        vehicle.addProperty("imei", imei);
        vehicle.addProperty("companyId", companyId);
        vehicle.addProperty("branchId", id(branch));
        vehicle.addProperty("groupId", 0);
        vehicle.addProperty("driver", "");
        vehicle.addProperty("simNumber", sim);
        vehicle.addProperty("deviceModel", str(model, "name"));
        data.vehicles.add(vehicle);
        JsonObject device = new JsonObject();
        device.addProperty("vehicleId", id(vehicle));
        device.addProperty("deviceId", nextId(data.gpsDevices, "deviceId"));
        device.addProperty("projectId", id(project));
        device.addProperty("timeZone", zone.get("value").getAsInt());
        device.addProperty("created", StubData.format(call.now, ZoneId.of(str(zone, "zone"))));
        device.addProperty("activated", "");
        if (expireDate != null) {
            device.addProperty("expireDate", expireDate);
        }
        device.add("ports", ports);
        data.gpsDevices.add(device);
        if (user != null && user.has("vehicleIds")) {
            user.getAsJsonArray("vehicleIds").add(id(vehicle));
        }
        if (!loginId.isEmpty()) {
            addUser(call, loginId, reseller, vehicle, project, zone, theme);
        }
        JsonObject row = new JsonObject();
        row.addProperty("GPSDEVICEID", str(device, "deviceId"));
        row.addProperty("VEHICLEID", str(vehicle, "id"));
        return Reply.success(row).message("Device " + number + " added");
    }

    /** A user of the new vehicle alone, who logs in with the login id and password. */
    private static void addUser(Call call, String loginId, JsonObject reseller, JsonObject vehicle,
                                JsonObject project, JsonObject zone, JsonObject theme) {
        JsonObject a = new JsonObject();
        a.addProperty("userId", String.valueOf(nextId(call.data.accounts, "userId")));
        a.addProperty("userName", loginId);
        a.addProperty("password", text(call, "password"));
        a.addProperty("mobile", text(call, "mobileNumber"));
        a.addProperty("server", str(call.server, "name"));
        a.addProperty("blocked", false);
        a.addProperty("userType", "3");
        a.addProperty("userGroupId", String.valueOf(number(call.field("userGroupId"), "userGroupId")));
        a.addProperty("resellerId", str(reseller, "id"));
        a.addProperty("userLevelRights", "USER");
        JsonArray vehicleIds = new JsonArray();
        vehicleIds.add(id(vehicle));
        a.add("vehicleIds", vehicleIds);
        a.addProperty("language", "en");
        a.addProperty("timeZone", str(zone, "zone"));
        a.addProperty("timeFormat", "24");
        a.addProperty("dateFormat", "dd-MM-yyyy");
        JsonArray screens = new JsonArray();
        List.of("1258", "2032", "1243").forEach(screens::add);
        a.add("screenInfo", screens);
        a.addProperty("portInfo", "IGNITION,POWER");
        a.addProperty("startupScreen", "");
        if (theme != null) {
            a.addProperty("themeId", id(theme));
        }
        call.data.accounts.add(a);
        project.getAsJsonArray("userIds").add(str(a, "userId"));
    }

    /** Changes one of the user's devices: numbers, licence expiry, time zone and ports. */
    static Reply editDevice(Call call) {
        StubData data = call.data;
        JsonObject account = user(call);
        String deviceId = call.required("gpsDeviceId").trim();
        JsonObject device = null;
        JsonObject vehicle = null;
        for (JsonObject v : data.vehiclesOf(account)) {
            JsonObject d = deviceOf(data, id(v));
            if (d != null && str(d, "deviceId").equals(deviceId)) {
                device = d;
                vehicle = v;
            }
        }
        if (device == null) {
            return Reply.fail("Unknown device " + deviceId).user(account);
        }
        String number = call.required("vehicleNumber").trim().toUpperCase(Locale.ROOT);
        String sim = call.required("simNumber").trim();
        String imei = call.required("imei").trim();
        String problem = checkVehicle(data, vehicle, number, sim, imei);
        if (problem != null) {
            return Reply.fail(problem).user(account);
        }
        JsonObject zone = null;
        String zoneText = call.field("timeZoneId");
        if (zoneText != null && !zoneText.isBlank()) {
            zone = timeZone(data, number(zoneText, "timeZoneId"));
            if (zone == null) {
                return Reply.fail("Unknown time zone").user(account);
            }
        }
        String expireDate = expiry(call);
        JsonObject model = byName(data.deviceModels, str(vehicle, "deviceModel"));
        JsonArray ports = device.getAsJsonArray("ports").deepCopy();
        problem = model == null ? "Unknown device model"
                : applyPortChanges(data, model, ports, call.field("portData"));
        if (problem != null) {
            return Reply.fail(problem).user(account);
        }

        vehicle.addProperty("number", number);
        vehicle.addProperty("simNumber", sim);
        vehicle.addProperty("imei", imei);
        if (zone != null) {
            device.addProperty("timeZone", zone.get("value").getAsInt());
        }
        device.remove("expireDate");
        if (expireDate != null) {
            device.addProperty("expireDate", expireDate);
        }
        device.add("ports", ports);
        return Reply.success(deviceRow(call, vehicle, device)).message("Device " + number + " updated").user(account);
    }

    /** Why the numbers cannot be given to the vehicle (null when they can); self is the vehicle being changed. */
    private static String checkVehicle(StubData data, JsonObject self, String number, String sim, String imei) {
        if (!sim.matches("\\d{10,13}")) {
            return "Invalid SIM number " + sim;
        }
        if (!imei.matches("\\d{15}")) {
            return "Invalid IMEI " + imei + ": 15 digits";
        }
        for (JsonObject v : data.vehicles) {
            if (v != self && str(v, "number").equalsIgnoreCase(number)) {
                return "Vehicle " + number + " exists already";
            }
            if (v != self && str(v, "imei").equals(imei)) {
                return "IMEI " + imei + " is fitted to " + str(v, "number");
            }
        }
        return null;
    }

    /**
     * Applies the port changes of {"port_data":[...]} to the device's ports: I adds a property's
     * port, U changes it and D removes it (both name the DEVICEPORTSPECIFICATIONID). Null when
     * they apply, else why not.
     */
    private static String applyPortChanges(StubData data, JsonObject model, JsonArray ports, String portData) {
        if (portData == null || portData.isBlank()) {
            return null;
        }
        JsonArray changes;
        try {
            changes = JsonParser.parseString(portData).getAsJsonObject().getAsJsonArray("port_data");
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            throw new Call.BadRequest("Malformed portData");
        }
        if (changes == null) {
            throw new Call.BadRequest("Malformed portData");
        }
        for (JsonElement e : changes) {
            JsonObject change = e.getAsJsonObject();
            String mode = str(change, "MODE");
            int propertyId = change.get("MODELPORTSPECIFICATIONID").getAsInt();
            int portId = change.get("PORTALLOCATIONID").getAsInt();
            JsonObject property = property(model, propertyId);
            if (property == null) {
                return "Unknown property " + propertyId + " of " + str(model, "name");
            }
            if (!mode.equals("D") && !StubData.ints(property, "portIds").contains(portId)) {
                return str(property, "name") + " cannot be put on port " + portId;
            }
            JsonObject port = null;
            for (JsonElement p : ports) {
                if (p.getAsJsonObject().get("propertyId").getAsInt() == propertyId) {
                    port = p.getAsJsonObject();
                }
            }
            if (mode.equals("I") && port == null) {
                JsonObject added = new JsonObject();
                added.addProperty("id", nextPortId(data, ports));
                added.addProperty("propertyId", propertyId);
                added.addProperty("portId", portId);
                ports.add(added);
            } else if ((mode.equals("U") || mode.equals("D")) && port != null
                    && change.get("DEVICEPORTSPECIFICATIONID").getAsInt() == id(port)) {
                if (mode.equals("U")) {
                    port.addProperty("portId", portId);
                } else {
                    ports.remove(port);
                }
            } else {
                return "Port change " + mode + " of " + str(property, "name") + " does not fit the device";
            }
        }
        Set<Integer> used = new HashSet<>();
        for (JsonElement p : ports) {
            int portId = p.getAsJsonObject().get("portId").getAsInt();
            if (!used.add(portId)) {
                return "Port " + portName(model, portId) + " is given twice";
            }
        }
        return null;
    }

    // ---- look-ups ----

    /** The account named by the userId field; BadRequest when it is missing or unknown. */
    private static JsonObject user(Call call) {
        call.required("userId");
        JsonObject account = call.account("userId");
        if (account == null) {
            throw new Call.BadRequest("Unknown user");
        }
        return account;
    }

    /** Whether the account sees the project. */
    private static boolean sees(JsonObject project, JsonObject account) {
        for (JsonElement e : project.getAsJsonArray("userIds")) {
            if (e.getAsString().equals(str(account, "userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the account sees the reseller: its own and the ones under it on its server. */
    private static boolean visible(JsonObject reseller, JsonObject account) {
        String own = str(account, "resellerId");
        return str(reseller, "server").equalsIgnoreCase(str(account, "server"))
                && (str(reseller, "id").equals(own) || str(reseller, "parentId").equals(own));
    }

    /** The reseller of this server with the given id, or null. */
    private static JsonObject reseller(Call call, String idText) {
        JsonObject r = byId(call.data.resellers, number(idText, "resellerId"));
        return r != null && str(r, "server").equalsIgnoreCase(str(call.server, "name")) ? r : null;
    }

    private static JsonObject resellerOf(Call call, JsonObject account, String idText) {
        JsonObject r = reseller(call, idText);
        return r != null && visible(r, account) ? r : null;
    }

    /** A company of one of this server's resellers, or null. */
    private static JsonObject company(Call call, int companyId) {
        for (JsonObject r : call.data.resellers) {
            if (str(r, "server").equalsIgnoreCase(str(call.server, "name"))
                    && StubData.ints(r, "companyIds").contains(companyId)) {
                return byId(call.data.companies, companyId);
            }
        }
        return null;
    }

    /** The companies the account sees (of the reseller when given), as COMPANYID/COMPANYNAME rows. */
    private static JsonArray companyRows(StubData data, JsonObject account, JsonObject reseller) {
        Set<Integer> seen = StubData.ints(account, "companyIds");
        if (!account.has("companyIds")) {
            data.vehiclesOf(account).forEach(v -> seen.add(v.get("companyId").getAsInt()));
        }
        JsonArray rows = new JsonArray();
        for (JsonObject c : data.companies) {
            if (seen.contains(id(c)) && (reseller == null || StubData.ints(reseller, "companyIds").contains(id(c)))) {
                JsonObject o = new JsonObject();
                o.addProperty("COMPANYID", id(c));
                o.addProperty("COMPANYNAME", str(c, "name"));
                rows.add(o);
            }
        }
        return rows;
    }

    private static JsonArray modelRows(StubData data, JsonObject reseller) {
        JsonArray rows = new JsonArray();
        for (JsonObject m : data.deviceModels) {
            if (StubData.ints(m, "resellerIds").contains(id(reseller))) {
                JsonObject o = new JsonObject();
                o.addProperty("DEVICEMODELID", id(m));
                o.addProperty("DEVICEMODEL", str(m, "name"));
                rows.add(o);
            }
        }
        return rows;
    }

    private static JsonObject deviceOf(StubData data, int vehicleId) {
        for (JsonObject d : data.gpsDevices) {
            if (d.get("vehicleId").getAsInt() == vehicleId) {
                return d;
            }
        }
        return null;
    }

    private static int projectOf(JsonObject device) {
        return device.has("projectId") ? device.get("projectId").getAsInt() : DEFAULT_PROJECT;
    }

    private static JsonObject timeZone(StubData data, int value) {
        for (JsonObject z : data.timeZones) {
            if (z.get("value").getAsInt() == value) {
                return z;
            }
        }
        return null;
    }

    private static JsonObject property(JsonObject model, int propertyId) {
        for (JsonElement e : model.getAsJsonArray("properties")) {
            if (id(e.getAsJsonObject()) == propertyId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String portName(JsonObject model, int portId) {
        for (JsonElement e : model.getAsJsonArray("ports")) {
            if (id(e.getAsJsonObject()) == portId) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    /** The licence expiry "yyyy-MM-dd HH:mm:ss", null when none is given; BadRequest when malformed. */
    private static String expiry(Call call) {
        String text = call.field("expireDate");
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return StubData.DATE_TIME.format(LocalDateTime.parse(text.trim(), StubData.DATE_TIME));
        } catch (DateTimeParseException e) {
            throw new Call.BadRequest("Malformed expireDate " + text);
        }
    }

    private static JsonObject byId(List<JsonObject> table, int wanted) {
        for (JsonObject o : table) {
            if (id(o) == wanted) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject byName(List<JsonObject> table, String name) {
        for (JsonObject o : table) {
            if (str(o, "name").equalsIgnoreCase(name)) {
                return o;
            }
        }
        return null;
    }

    /** One more than the highest number in the key (ids may be stored as text). */
    private static int nextId(List<JsonObject> table, String key) {
        int max = 0;
        for (JsonObject o : table) {
            max = Math.max(max, Integer.parseInt(str(o, key)));
        }
        return max + 1;
    }

    /** One more than the highest port allocation id of all devices, counting the ports being added. */
    private static int nextPortId(StubData data, JsonArray adding) {
        List<JsonObject> all = new ArrayList<>();
        data.gpsDevices.forEach(d -> d.getAsJsonArray("ports").forEach(p -> all.add(p.getAsJsonObject())));
        adding.forEach(p -> all.add(p.getAsJsonObject()));
        return nextId(all, "id");
    }

    /** A trimmed text field, "" when absent. */
    private static String text(Call call, String name) {
        String v = call.field(name);
        return v == null ? "" : v.trim();
    }

    /** A whole number field, 0 when absent or blank; BadRequest when it is not a number. */
    private static int number(String text, String name) {
        if (text == null || text.isBlank()) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Call.BadRequest("Field " + name + " is not a number: " + text);
        }
    }
}
