/*
 * Replacement for the app's backend server, which can't be had: agency endpoints (app/agency/list,
 * listByCity, listByCountry, listByType, info, scores, apply; app/feedback/tree; app/follow/*;
 * app/home/high|low). Totals and stars are computed from each seed agency's score items.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Agency;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.BackendServer.*;

final class AgencyApi {

    static void register(BackendServer s) {
        s.on("GET", "app/agency/list", AgencyApi::list);
        s.on("GET", "app/agency/listByCity", r -> filtered(r, a -> contains(a.s("city"), r.q("cityNm"))));
        s.on("GET", "app/agency/listByCountry", r -> filtered(r, a -> contains(a.s("country"), r.q("countryNm"))
                || services(r.store, a).stream().anyMatch(m -> contains((String) m.get("countryNm"), r.q("countryNm")))));
        s.on("GET", "app/agency/listByType", AgencyApi::listByType);
        s.on("GET", "app/agency/info/{}", AgencyApi::info);
        s.on("GET", "app/agency/scores/{}", AgencyApi::scores);
        s.on("GET", "app/feedback/tree/{}", AgencyApi::feedbackTree);
        s.on("POST", "app/follow/confirm", r -> follow(r, true));
        s.on("POST", "app/follow/cancel", r -> follow(r, false));
        s.on("GET", "app/follow/agency/page", AgencyApi::followPage);
        s.on("POST", "app/agency/apply", AgencyApi::apply);
        s.on("GET", "app/home/high", r -> home(r, true));
        s.on("GET", "app/home/low", r -> home(r, false));
    }

    private static boolean contains(String value, String part) {
        return blank(part) || (value != null && value.contains(part.trim()));
    }

    static Map<String, Object> row(Agency a) {
        return obj("agencyId", a.id, "agencyName", a.s("agencyName"), "enName", a.s("enName"),
                "logoPath", a.s("logoPath"), "totalScore", a.score, "totalStar", a.star, "introduction", a.s("introduction"));
    }

    /** One page (pageNum/pageSize) of the agencies in the table envelope. */
    private static Object tablePage(Req r, List<Agency> all) {
        int size = Math.max(1, r.qInt("pageSize", 10)), from = (Math.max(1, r.qInt("pageNum", 1)) - 1) * size;
        List<Object> rows = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + size); i++) rows.add(row(all.get(i)));
        return table(rows, all.size());
    }

    private static Object filtered(Req r, Predicate<Agency> keep) {
        r.user();
        List<Agency> all = new ArrayList<>();
        for (Agency a : r.store.agencies.values()) if (keep.test(a)) all.add(a);
        return tablePage(r, all);
    }

    /** order 1 = descending, 2 = ascending; sortField total_score sorts by score, otherwise by id. totalStar is a minimum. */
    static Object list(Req r) {
        r.user();
        int minStar = r.qInt("totalStar", 0);
        List<Agency> all = new ArrayList<>();
        for (Agency a : r.store.agencies.values())
            if (a.star >= minStar && (contains(a.s("agencyName"), r.q("agencyName"))
                    || a.s("enName").toLowerCase().contains(r.q("agencyName").trim().toLowerCase())))
                all.add(a);
        Comparator<Agency> by = "total_score".equals(r.q("sortField"))
                ? Comparator.<Agency>comparingDouble(a -> a.score).thenComparingInt(a -> a.id)
                : Comparator.comparingInt(a -> a.id);
        all.sort("1".equals(r.q("order")) ? by.reversed() : by);
        return tablePage(r, all);
    }

    /** Matches an option id of either level: a child id, or a group id covering its children. */
    private static boolean option(Store s, String id, String wanted) {
        return id != null && (id.equals(wanted) || wanted.equals(s.optionParent.get(id)));
    }

    static Object listByType(Req r) {
        String country = r.q("countryId"), type = r.q("migrantTypeId"), cross = r.q("crossProjectId");
        return filtered(r, a -> {
            for (JsonElement e : a.seed.getAsJsonArray("services")) {
                JsonArray pair = e.getAsJsonArray();
                if (!blank(country) && option(r.store, pair.get(0).getAsString(), country)) return true;
                if (!blank(type) && option(r.store, pair.get(1).getAsString(), type)) return true;
            }
            for (JsonElement e : a.seed.getAsJsonArray("cross"))
                if (!blank(cross) && option(r.store, e.getAsString(), cross)) return true;
            return blank(country) && blank(type) && blank(cross);
        });
    }

    static List<Map<String, Object>> services(Store s, Agency a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : a.seed.getAsJsonArray("services")) {
            String country = e.getAsJsonArray().get(0).getAsString(), project = e.getAsJsonArray().get(1).getAsString();
            out.add(obj("countryNm", s.optionLabel.get(country), "migrantProjectNm", s.optionLabel.get(project),
                    "migrantTypeNm", s.optionLabel.get(s.optionParent.get(project))));
        }
        return out;
    }

    /** Risk events of one agency: category "1" 涉诉舆情, "2" 经营异常, "3" 违规曝光, each with its events as children. */
    private static List<Map<String, Object>> feedback(Agency a, boolean leavesOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonObject fb = a.seed.getAsJsonObject("feedback");
        String[][] categories = {{"1", "涉诉舆情"}, {"2", "经营异常"}, {"3", "违规曝光"}};
        for (String[] c : categories) {
            List<Map<String, Object>> children = new ArrayList<>();
            JsonArray events = fb.getAsJsonArray(c[0]);
            for (int i = 0; events != null && i < events.size(); i++)
                children.add(obj("feedbackId", c[0] + "-" + (i + 1), "feedbackNm", events.get(i).getAsString(),
                        "num", 1, "children", new ArrayList<>()));
            if (leavesOnly) out.addAll(children);
            else out.add(obj("feedbackId", c[0], "feedbackNm", c[1], "num", children.size(), "children", children));
        }
        return out;
    }

    static Object info(Req r) {
        User u = r.user();
        Agency a = r.store.agency(r.var(0));
        List<Map<String, Object>> cross = new ArrayList<>();
        for (JsonElement e : a.seed.getAsJsonArray("cross"))
            cross.add(obj("crossCategoryNm", r.store.optionLabel.get(r.store.optionParent.get(e.getAsString())),
                    "crossProjectNm", r.store.optionLabel.get(e.getAsString())));
        Map<String, Object> d = row(a);
        for (String k : new String[]{"fullName", "oldName", "legalPerson", "foundedDate", "regAmount", "uscCode",
                "regAddress", "bizScope", "officialUrl"}) d.put(k, a.s(k));
        d.put("followFlag", u.follows.containsKey(a.id));
        d.put("feedbackList", feedback(a, true));
        d.put("migrationServiceList", services(r.store, a));
        d.put("crossBorderList", cross);
        return ok("查询成功", d);
    }

    static Object scores(Req r) {
        r.user();
        Agency a = r.store.agency(r.var(0));
        JsonArray items = r.store.seed.getAsJsonArray("scoreItems"), scores = a.seed.getAsJsonArray("scores");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < scores.size(); i++)
            list.add(obj("scoresItem", items.get(i).getAsString(), "scores", scores.get(i).getAsString()));
        return ok("查询成功", obj("totalStar", a.star, "totalScore", String.format("%.2f", a.score),
                "agencyScoresDTOList", list));
    }

    static Object feedbackTree(Req r) {
        r.user();
        Agency a = r.store.agency(r.var(0));
        List<Map<String, Object>> tree = feedback(a, false);
        int total = 0;
        for (Map<String, Object> c : tree) total += (int) c.get("num");
        return ok("查询成功", obj("updateTime", a.s("feedbackUpdateTime"), "totalCount", total, "agencyFeedbackList", tree));
    }

    static Object follow(Req r, boolean on) {
        User u = r.user();
        Agency a = r.store.agency(str(r.json(), "agencyId"));
        if (on) u.follows.putIfAbsent(a.id, (long) r.store.nextId());
        else u.follows.remove(a.id);
        return ok(on ? "关注成功" : "已取消关注", null);
    }

    static Object followPage(Req r) {
        User u = r.user();
        List<Map.Entry<Integer, Long>> follows = new ArrayList<>(u.follows.entrySet());
        follows.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
        return page(follows, Map.Entry::getValue, false, r.q("cursor"), r.qInt("pageSize", 20),
                f -> row(r.store.agencies.get(f.getKey())));
    }

    static Object apply(Req r) {
        User u = r.user();
        JsonObject b = r.json();
        if (blank(str(b, "agencyName"))) throw fail("请填写机构名称");
        r.store.applications.add(obj("userId", u.userId, "agencyName", str(b, "agencyName"), "fullName", str(b, "fullName"),
                "officialUrl", str(b, "officialUrl"), "moreInfo", str(b, "moreInfo"), "status", "0", "createTime", Store.now()));
        return ok("申请提交成功，我们会尽快审核", null);
    }

    /** High: agencies scoring 6 or more, best first; low: rated agencies under 6, worst first. */
    static Object home(Req r, boolean high) {
        r.user();
        List<Agency> list = new ArrayList<>();
        for (Agency a : r.store.agencies.values()) if (a.score > 0 && (a.score >= 6) == high) list.add(a);
        Comparator<Agency> by = Comparator.comparingDouble(a -> a.score);
        list.sort(high ? by.reversed() : by);
        List<Object> data = new ArrayList<>();
        for (Agency a : list) data.add(obj("agencyId", a.id, "agencyName", a.s("agencyName"), "logoPath", a.s("logoPath"),
                "totalScore", a.score, "totalStar", a.star));
        return ok("查询成功", data);
    }
}
