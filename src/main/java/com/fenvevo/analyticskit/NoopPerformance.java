/*
 * Implements Performance with traces that record nothing. Every createTrace overload builds a new
 * trace object on each call: a plain name gives a NoopMetricTrace, and a name or URL with an HTTP
 * method gives a NoopHTTPTrace. Callers can run the usual create, start, set and stop sequence,
 * and no measurement is kept. setDataCollectionEnabled stores no flag either.
 */
package com.fenvevo.analyticskit;

import java.net.URL;

public class NoopPerformance implements Performance {
    /**
     * Ignored: no flag is kept, so later traces behave the same either way.
     */
    @Override // com.fenvevo.analyticskit.Performance
    public void setDataCollectionEnabled(boolean enabled) {
    }

    @Override // com.fenvevo.analyticskit.Performance
    public Performance.MetricTrace createTrace(String name) {
        return new NoopMetricTrace();
    }

    @Override // com.fenvevo.analyticskit.Performance
    public Performance.HTTPTrace createTrace(URL url, Performance.HTTPMethod method) {
        return new NoopHTTPTrace();
    }

    /**
     * Accepts start, stop, attributes, the response code, the content type and both payload sizes,
     * and drops them all, so calls may come in any order or be repeated.
     */
    public static class NoopHTTPTrace implements Performance.HTTPTrace {
        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void start() {
        }

        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void stop() {
        }

        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void setAttribute(String attribute, String value) {
        }

        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void unsetAttribute(String attribute) {
        }

        @Override // com.fenvevo.analyticskit.Performance.HTTPTrace
        public void setResponseCode(int responseCode) {
        }

        @Override // com.fenvevo.analyticskit.Performance.HTTPTrace
        public void setRequestPayloadSize(long bytes) {
        }

        @Override // com.fenvevo.analyticskit.Performance.HTTPTrace
        public void setResponseContentType(String contentType) {
        }

        @Override // com.fenvevo.analyticskit.Performance.HTTPTrace
        public void setResponsePayloadSize(long bytes) {
        }
    }

    /**
     * Drops metric sets and increments, so calling incrementMetric by 5 twice leaves nothing
     * behind, and the interface has no getter to read a value back.
     */
    public static class NoopMetricTrace implements Performance.MetricTrace {
        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void start() {
        }

        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void stop() {
        }

        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void setAttribute(String attribute, String value) {
        }

        @Override // com.fenvevo.analyticskit.Performance.Trace
        public void unsetAttribute(String attribute) {
        }

        @Override // com.fenvevo.analyticskit.Performance.MetricTrace
        public void setMetric(String metric, long value) {
        }

        @Override // com.fenvevo.analyticskit.Performance.MetricTrace
        public void incrementMetric(String metric, long increment) {
        }
    }

    /**
     * The method is ignored along with the name, as in the URL overload.
     */
    @Override // com.fenvevo.analyticskit.Performance
    public Performance.HTTPTrace createTrace(String name, Performance.HTTPMethod method) {
        return new NoopHTTPTrace();
    }
}
