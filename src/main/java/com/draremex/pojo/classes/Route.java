package com.draremex.pojo.classes;

/**
 * The reply of POST /taxi/api/v2/driver/route,
 * {"status":true,"response":{"route":"<encoded polyline>"}} (the caller reads the status itself).
 */
public class Route {

    /**
     * Named as the JSON key. A reply without "response" leaves this null.
     */
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        /** The road between the points as a Google encoded polyline (precision 1e5). */
        private String route;

        public String getRoute() {
            return route;
        }
    }
}
