/*
 * Declares a tracing facade. The createTrace overloads hand out named metric traces, or HTTP
 * traces keyed by a name or URL plus an HTTPMethod. Every trace shares start, stop and string
 * attributes.
 */
package com.fenvevo.analyticskit;

import java.net.URL;

public interface Performance {

    public enum HTTPMethod {
        GET,
        PUT,
        POST,
        DELETE,
        HEAD,
        PATCH,
        OPTIONS,
        TRACE,
        CONNECT
    }

    void setDataCollectionEnabled(boolean enabled);

    /**
     * Metric traces add named long counters, which can be set outright or incremented.
     */
    MetricTrace createTrace(String name);

    HTTPTrace createTrace(String name, HTTPMethod method);

    HTTPTrace createTrace(URL url, HTTPMethod method);

    public interface Trace {
        void setAttribute(String attribute, String value);

        void start();

        void stop();

        void unsetAttribute(String attribute);
    }

    public interface HTTPTrace extends Trace {
        void setRequestPayloadSize(long bytes);

        void setResponseCode(int responseCode);

        void setResponseContentType(String contentType);

        void setResponsePayloadSize(long bytes);
    }

    public interface MetricTrace extends Trace {
        void incrementMetric(String metric, long increment);

        void setMetric(String metric, long value);
    }
}
