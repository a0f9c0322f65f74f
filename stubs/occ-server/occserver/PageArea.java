/*
 * Stand-in for the car-sharing platform's server: the web pages the app opens in its WebView,
 * in their plainest form. Each page tells the app's JavaScript bridge its title and hides the
 * spinner, and its openRemotePage opens the page of a cu://cu/ link that the app does not open
 * itself (cu://cu/versicherung: /versicherung); the request, offer and rental pages carry the forms that act on the stored thing
 * (accept, decline, confirm, cancel, renew, rate) and post back to the same address.
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

class PageArea {
    private static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final String[][] STATIC = {
            {"/agb", "Allgemeine Geschäftsbedingungen", "Die Bedingungen für das Mieten und Vermieten von Autos unter Mitgliedern."},
            {"/datenschutz", "Datenschutz", "Wir speichern nur die Daten, die für das Mieten und Vermieten nötig sind."},
            {"/impressum", "Impressum", "Anbieter dieser Plattform für privates Carsharing."},
            {"/faq", "Häufige Fragen", "Wie miete ich ein Auto? Suche ein Auto, sende eine Anfrage und bestätige das Angebot des Vermieters."},
            {"/support", "Hilfe", "Schreib uns über das Feedback-Formular der App."},
            {"/versicherung", "Versicherung", "Jede Miete ist für ihre Dauer versichert."},
            {"/konflikte", "Konflikte", "Offene Konflikte zwischen Mieter und Vermieter werden hier geklärt."},
            {"/app/ios", "App für iOS", "Die App gibt es auch für iPhone."},
            {"/app/android", "App für Android", "Die App gibt es für Android-Telefone."},
    };
    private final OccServer s;
    private final Db db;
    private final RentalArea rentals;

    PageArea(OccServer s) {
        this.s = s;
        this.db = s.db;
        this.rentals = new RentalArea(s);
    }

    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static OccServer.Html page(String title, String body) {
        String js = title.replace("\\", "\\\\").replace("'", "\\'");
        return new OccServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title><script>function bridge(m, p) { if (window.WebViewJavascriptBridge) {"
                + " window.WebViewJavascriptBridge.callHandler(m, p); } }"
                + " function openRemotePage(url) { window.location.href = '/' + url.substring('cu://cu/'.length); }"
                + " window.onload = function () { bridge('setTitle', '" + js + "'); bridge('hideSpinner'); };</script>"
                + "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String form(String action, String label, String fields) {
        return "<form method=\"post\"><input type=\"hidden\" name=\"do\" value=\"" + action + "\">" + fields
                + "<button type=\"submit\" name=\"submit_" + action + "\">" + esc(label) + "</button></form>";
    }

    private static String when(ZonedDateTime t) {
        return SHOW.format(t.withZoneSameInstant(Json.ZONE));
    }

    /** The common part of a request, offer or rental page. */
    private String details(Db.Booking b, String type, Db.User viewer) {
        Db.Car c = db.cars.get(b.carId);
        Db.User renter = db.users.get(b.renterId);
        Db.User owner = db.users.get(b.ownerId);
        JsonNode price = SearchArea.pricing(c, b.from, b.until, b.kmMax);
        StringBuilder sb = new StringBuilder();
        sb.append("<p id=\"status\">Status: ").append(esc(RentalArea.status(b, type))).append("</p>");
        sb.append("<p>Auto: <a href=\"cu://cu/cars/").append(esc(c.nickUrl)).append("\">")
                .append(esc(c.data.path("nick").asText())).append("</a></p>");
        sb.append("<p>Mieter: <a href=\"cu://cu/users/").append(esc(renter.token)).append("\">")
                .append(esc(renter.acc.path("first_name").asText())).append("</a>, Vermieter: <a href=\"cu://cu/users/")
                .append(esc(owner.token)).append("\">").append(esc(owner.acc.path("first_name").asText())).append("</a></p>");
        sb.append("<p>Zeitraum: ").append(when(b.from)).append(" bis ").append(when(b.until))
                .append(", ").append(b.kmMax).append(" km</p>");
        sb.append("<p>Preis: ").append(String.format(java.util.Locale.GERMANY, "%.2f €", price.path("total_to_pay").asDouble()))
                .append("</p>");
        if (b.message != null && !b.message.isEmpty()) {
            sb.append("<p>Nachricht: ").append(esc(b.message)).append("</p>");
        }
        if (b.rejectMessage != null && !b.rejectMessage.isEmpty()) {
            sb.append("<p>Begründung: ").append(esc(b.rejectMessage)).append("</p>");
        }
        Db.User other = viewer.id == b.renterId ? owner : renter;
        sb.append("<p><a href=\"cu://cu/messages/").append(esc(other.token)).append("\">Nachricht schreiben</a></p>");
        return sb.toString();
    }

    /** The request, offer or rental the page shows; the viewer's unread entries of it count as seen now. */
    private Db.Booking booking(Req r, String type) {
        Db.Booking b = rentals.party(r, type, r.arg(0));
        for (Db.Interaction i : db.interactions.values()) {
            if (i.userId == r.user().id && i.thingType.equals(type) && i.thingId == b.id) {
                i.seen = true;
            }
        }
        return b;
    }

    private Object requestPage(Req r, String notice) {
        Db.User u = r.user();
        Db.Booking q = booking(r, "Request");
        java.util.List<String> ab = RentalArea.abilities(db, q, "Request", u);
        StringBuilder sb = new StringBuilder(notice);
        sb.append(details(q, "Request", u));
        if (ab.contains("accept")) {
            sb.append(form("accept", "Annehmen", "<textarea name=\"message\" placeholder=\"Nachricht an den Mieter\"></textarea>"));
            sb.append(form("reject", "Ablehnen", "<textarea name=\"reject_message\" placeholder=\"Begründung\"></textarea>"));
        }
        if (ab.contains("cancel")) {
            sb.append(form("cancel", "Anfrage zurückziehen", ""));
        }
        if (q.offerId != null) {
            sb.append("<p><a href=\"/meine-angebote/").append(q.offerId).append("\">Zum Angebot</a></p>");
        }
        return page("Anfrage " + q.id, sb.toString());
    }

    private Object offerPage(Req r, String notice) {
        Db.User u = r.user();
        Db.Booking o = booking(r, "Offer");
        java.util.List<String> ab = RentalArea.abilities(db, o, "Offer", u);
        StringBuilder sb = new StringBuilder(notice);
        sb.append(details(o, "Offer", u));
        if (ab.contains("confirm")) {
            sb.append(form("confirm", "Verbindlich buchen", ""));
            sb.append(form("reject", "Angebot ablehnen", ""));
        }
        if (ab.contains("cancel")) {
            sb.append(form("cancel", "Angebot zurückziehen", ""));
        }
        if (o.rentalId != null) {
            sb.append("<p><a href=\"/meine-schluesselerlebnisse/").append(o.rentalId).append("\">Zur Miete</a></p>");
        }
        return page("Angebot " + o.id, sb.toString());
    }

    private Object rentalPage(Req r, String notice) {
        Db.User u = r.user();
        Db.Booking b = booking(r, "Rental");
        java.util.List<String> ab = RentalArea.abilities(db, b, "Rental", u);
        StringBuilder sb = new StringBuilder(notice);
        sb.append(details(b, "Rental", u));
        if (ab.contains("cancel")) {
            sb.append(form("cancel", "Miete stornieren", ""));
        }
        if (ab.contains("renew")) {
            sb.append("<p><a href=\"/meine-schluesselerlebnisse/").append(b.id).append("/verlaengern\">Verlängern</a></p>");
        }
        if (ab.contains("rate")) {
            sb.append("<p><a href=\"/meine-schluesselerlebnisse/").append(b.id).append("/bewerten\">Bewerten</a></p>");
        }
        return page("Miete " + b.id, sb.toString());
    }

    private static String notice(String text) {
        return "<p id=\"notice\">" + esc(text) + "</p>";
    }

    private static String closeButton() {
        return "<p><button type=\"button\" onclick=\"bridge('close')\">Schließen</button></p>";
    }

    /** The payouts page: the account saved for payouts, if any, and the form that sets it. */
    private static Object payoutsPage(Db.User u, String notice) {
        String saved = u.payoutIban == null ? "<p id=\"account\">Noch kein Auszahlungskonto hinterlegt.</p>"
                : "<p id=\"account\">Auszahlungskonto: " + esc(u.payoutHolder) + ", IBAN " + esc(u.payoutIban) + "</p>";
        return page("Auszahlungen", notice + "<p>Hier richtest Du ein, wohin wir Deine Einnahmen überweisen.</p>" + saved
                + form("payouts", "Speichern", "<p>Kontoinhaber <input type=\"text\" name=\"account_holder\"></p>"
                        + "<p>IBAN <input type=\"text\" name=\"iban\"></p>"));
    }

    void register() {
        for (final String[] p : STATIC) {
            s.route("GET", p[0], new OccServer.Handler() {
                public Object handle(Req r) {
                    return page(p[1], "<p>" + esc(p[2]) + "</p>");
                }
            });
        }
        s.route("GET", "/auszahlungen", new OccServer.Handler() {
            public Object handle(Req r) {
                return payoutsPage(r.user(), "");
            }
        });
        s.route("POST", "/auszahlungen", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                String holder = r.p("account_holder") == null ? "" : r.p("account_holder").trim();
                String iban = r.p("iban") == null ? "" : r.p("iban").replaceAll("\\s", "").toUpperCase();
                if (holder.isEmpty() || iban.isEmpty()) {
                    return payoutsPage(u, notice("Bitte gib Kontoinhaber und IBAN an."));
                }
                u.payoutHolder = holder;
                u.payoutIban = iban;
                return payoutsPage(u, notice("Dein Auszahlungskonto ist gespeichert."));
            }
        });
        s.route("GET", "/nutzer/{user}/impressum", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = db.userByToken(r.arg(0));
                if (u == null) {
                    throw ApiError.notFound();
                }
                return page("Impressum von " + u.acc.path("first_name").asText(), "<p>"
                        + esc(u.acc.path("first_name").asText() + " " + u.acc.path("last_name").asText()) + "<br>"
                        + esc(u.acc.path("street").asText("")) + "<br>" + esc(u.acc.path("postcode").asText("")) + " "
                        + esc(u.acc.path("town").asText("")) + "</p>");
            }
        });
        s.route("GET", "/autos/{car}/anfragen", new OccServer.Handler() {
            public Object handle(Req r) {
                r.user();
                Db.Car c = db.carByKey(r.arg(0));
                if (c == null || !CarArea.isPublic(c)) {
                    throw ApiError.notFound();
                }
                return page("Anfrage für " + c.data.path("nick").asText(), form("request", "Anfrage senden",
                        "<p>Von <input type=\"datetime-local\" name=\"from\"> bis <input type=\"datetime-local\" name=\"until\"></p>"
                                + "<p><input type=\"number\" name=\"km_max\" value=\"100\"> km</p>"
                                + "<textarea name=\"message\" placeholder=\"Nachricht an den Vermieter\"></textarea>"));
            }
        });
        s.route("POST", "/autos/{car}/anfragen", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Car c = db.carByKey(r.arg(0));
                if (c == null || !CarArea.isPublic(c)) {
                    throw ApiError.notFound();
                }
                Db.Booking q = rentals.createRequest(u, c, r.date("from"), r.date("until"),
                        r.i("km_max") == null ? 0 : r.i("km_max"), r.p("message"), false, null);
                return page("Anfrage " + q.id, notice("Deine Anfrage wurde gesendet.") + details(q, "Request", u) + closeButton());
            }
        });
        s.route("GET", "/meine-anfragen/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                return requestPage(r, "");
            }
        });
        s.route("POST", "/meine-anfragen/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Booking q = booking(r, "Request");
                String act = String.valueOf(r.p("do"));
                if (!RentalArea.abilities(db, q, "Request", u).contains(act)) {
                    throw ApiError.forbidden();
                }
                if (act.equals("accept")) {
                    Db.Booking o = rentals.makeOffer(q, r.p("message"));
                    return page("Angebot " + o.id, notice("Du hast die Anfrage angenommen. Der Mieter bekommt Dein Angebot.")
                            + details(o, "Offer", u) + closeButton());
                } else if (act.equals("reject")) {
                    rentals.rejectRequest(q, r.p("reject_message"));
                    return requestPage(r, notice("Du hast die Anfrage abgelehnt."));
                }
                rentals.cancel(q, "Request", u.id);
                return requestPage(r, notice("Du hast die Anfrage zurückgezogen."));
            }
        });
        s.route("GET", "/meine-angebote/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                return offerPage(r, "");
            }
        });
        s.route("POST", "/meine-angebote/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Booking o = booking(r, "Offer");
                String act = String.valueOf(r.p("do"));
                if (!RentalArea.abilities(db, o, "Offer", u).contains(act)) {
                    throw ApiError.forbidden();
                }
                if (act.equals("confirm")) {
                    Db.Booking rent = rentals.confirmOffer(o);
                    return page("Miete " + rent.id, notice("Gebucht! Gute Fahrt.") + details(rent, "Rental", u) + closeButton());
                } else if (act.equals("reject")) {
                    rentals.rejectOffer(o);
                    return offerPage(r, notice("Du hast das Angebot abgelehnt."));
                }
                rentals.cancel(o, "Offer", u.id);
                return offerPage(r, notice("Du hast das Angebot zurückgezogen."));
            }
        });
        s.route("GET", "/meine-schluesselerlebnisse/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                return rentalPage(r, "");
            }
        });
        s.route("POST", "/meine-schluesselerlebnisse/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Booking b = booking(r, "Rental");
                if (!"cancel".equals(r.p("do"))) {
                    throw ApiError.forbidden();
                }
                rentals.cancel(b, "Rental", u.id);
                return rentalPage(r, notice("Die Miete wurde storniert."));
            }
        });
        s.route("GET", "/meine-schluesselerlebnisse/{id}/verlaengern", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Booking b = booking(r, "Rental");
                if (!RentalArea.abilities(db, b, "Rental", r.user()).contains("renew")) {
                    return page("Verlängern", "<p>Diese Miete kann nicht verlängert werden.</p>" + closeButton());
                }
                return page("Verlängern", "<p>Bisheriges Ende: " + when(b.until) + "</p>" + form("renew", "Verlängerung anfragen",
                        "<p>Neues Ende <input type=\"datetime-local\" name=\"until\"></p>"
                                + "<p>Zusätzliche km <input type=\"number\" name=\"km_max\" value=\"0\"></p>"));
            }
        });
        s.route("POST", "/meine-schluesselerlebnisse/{id}/verlaengern", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Booking b = booking(r, "Rental");
                if (!RentalArea.abilities(db, b, "Rental", u).contains("renew")) {
                    throw ApiError.forbidden();
                }
                Db.Booking q = rentals.createRequest(u, db.cars.get(b.carId), b.until, r.date("until"),
                        r.i("km_max") == null ? 0 : r.i("km_max"), null, false, b.id);
                return page("Anfrage " + q.id, notice("Deine Verlängerung wurde angefragt.") + details(q, "Request", u) + closeButton());
            }
        });
        s.route("GET", "/meine-schluesselerlebnisse/{id}/bewerten", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Booking b = booking(r, "Rental");
                if (!RentalArea.abilities(db, b, "Rental", u).contains("rate")) {
                    return page("Bewerten", "<p>Diese Miete kannst Du (noch) nicht bewerten.</p>" + closeButton());
                }
                String stars = "<option value=\"1\">Positiv</option><option value=\"0\">Neutral</option>"
                        + "<option value=\"-1\">Negativ</option>";
                String car = u.id == b.renterId ? "<p>Auto <select name=\"car_rating_rating\">" + stars + "</select></p>" : "";
                return page("Bewerten", form("rate", "Bewertung abgeben", "<p>Person <select name=\"user_rating_rating\">" + stars
                        + "</select></p>" + car + "<textarea name=\"user_rating_comment\"></textarea>"));
            }
        });
        s.route("POST", "/meine-schluesselerlebnisse/{id}/bewerten", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                rentals.rate(u, booking(r, "Rental"), r.i("car_rating_rating"), r.i("user_rating_rating"),
                        r.p("user_rating_comment"), r.base());
                return page("Bewerten", notice("Danke für Deine Bewertung!") + closeButton());
            }
        });
    }
}
