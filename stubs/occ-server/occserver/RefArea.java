/*
 * Stand-in for the car-sharing platform's server: reference answers computed from its data files
 * (rules.json, car_models.json): insurability, price suggestions, pricing previews, car
 * manufacturers and their models.
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

class RefArea {
    private static final String API = "/api/v1";
    private final OccServer s;

    RefArea(OccServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", API + "/cars/insurable", new OccServer.Handler() {
            public Object handle(Req r) {
                ObjectNode o = Json.o();
                for (Map.Entry<String, Boolean> e : CarArea.insurable(r.i("km"), r.i("kw"), r.p("registration_date"),
                        r.i("reinstatement_value")).entrySet()) {
                    o.put(e.getKey(), e.getValue());
                }
                return o;
            }
        });
        s.route("GET", API + "/cars/price_suggestion", new OccServer.Handler() {
            public Object handle(Req r) {
                JsonNode sug = CarArea.rules().get("price_suggestions").get(r.p("car_type") == null ? "8" : r.p("car_type"));
                if (sug == null) {
                    throw ApiError.invalid("car_type", "ist unbekannt");
                }
                int min = sug.get("min").asInt();
                int max = sug.get("max").asInt();
                Integer price = r.i("price");
                ObjectNode o = Json.o();
                o.put("label", "Für " + sug.get("label").asText() + " empfehlen wir " + min + " € bis " + max + " € pro Tag*");
                o.putArray("suggestion_range").add(min).add(max);
                o.put("indicator", price == null ? "none" : price < min ? "low" : price > max ? "high" : "fair");
                if (price != null) {
                    o.put("price", price);
                }
                return o;
            }
        });
        s.route("GET", API + "/cars/pricing", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = new Db.Car();
                for (String k : new String[]{"to_pay_per_day", "to_pay_per_quickie", "to_pay_per_week"}) {
                    if (r.d(k) != null) {
                        c.data.put(k, r.d(k).floatValue());
                    }
                }
                if (r.i("kw") != null) {
                    c.data.put("kw", r.i("kw"));
                }
                ZonedDateTime start = Json.now().toLocalDate().plusDays(1).atStartOfDay(Json.ZONE).plusHours(10);
                JsonNode p = CarArea.rules().get("pricing");
                ObjectNode o = Json.o();
                o.set("short_time", SearchArea.pricing(c, start, start.plusHours(p.get("quickie_hours_max").asInt()), 0));
                o.set("regular", SearchArea.pricing(c, start, start.plusDays(1), 0));
                o.set("long_time", SearchArea.pricing(c, start, start.plusDays(7), 0));
                return o;
            }
        });
        s.route("GET", API + "/car_manufacturers", new OccServer.Handler() {
            public Object handle(Req r) {
                List<String> types = r.list("vehicle_types");
                ArrayNode out = Json.a();
                for (JsonNode man : CarArea.models().get("manufacturers")) {
                    boolean match = types.isEmpty();
                    for (JsonNode t : man.get("vehicle_types")) {
                        match |= types.contains(t.asText());
                    }
                    if (match) {
                        ObjectNode o = out.addObject();
                        o.put("id", man.get("id").asInt());
                        o.put("name", man.get("name").asText());
                    }
                }
                return out;
            }
        });
        s.route("GET", API + "/car_manufacturers/{id}/car_models", new OccServer.Handler() {
            public Object handle(Req r) {
                for (JsonNode man : CarArea.models().get("manufacturers")) {
                    if (man.get("id").asText().equals(r.arg(0))) {
                        ArrayNode out = Json.a();
                        for (JsonNode m : man.get("models")) {
                            out.add(CarArea.modelJson(m.get("id").asInt()));
                        }
                        return out;
                    }
                }
                throw ApiError.notFound();
            }
        });
    }
}
