/*
 * Collects the error information for one connect-config fetch: a builder for the error code, plus
 * one list of RaceFailure per stage (OSS, HTTP and TCP). Each getter returns the entity's own
 * mutable list, so stages record failures by adding to it rather than by replacing it.
 */
package com.dradario.network.entity;

import com.dradario.network.race.base.RaceFailure;

import java.util.ArrayList;
import java.util.List;

/**
 * What went wrong while fetching a connect config: the error code (initialization error type
 * followed by the sub-module code) and the failures of each stage.
 */
public class ConnectErrorEntity {
    /**
     * Final and created with the entity, so every caller that gets it shares this one builder and
     * changes the same code.
     */
    private final ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder();
    /**
     * Each of the three lists starts empty and is never replaced, so their getters never return
     * null.
     */
    private final List<RaceFailure> ossFailure = new ArrayList<>();
    private final List<RaceFailure> httpFailure = new ArrayList<>();
    private final List<RaceFailure> tcpFailure = new ArrayList<>();

    public ErrorCodeBuilder getErrorCodeBuilder() {
        return errorCodeBuilder;
    }

    public List<RaceFailure> getOssFailure() {
        return ossFailure;
    }

    public List<RaceFailure> getHttpFailure() {
        return httpFailure;
    }

    public List<RaceFailure> getTcpFailure() {
        return tcpFailure;
    }

    /**
     * Builds the error code as two string parts that are set independently, each chaining by
     * returning this.
     */
    public static class ErrorCodeBuilder {
        /**
         * Both parts start as "", so build() returns "" until a part is set, and an unset part
         * adds nothing to the code.
         */
        private String initializationErrorType = "";
        private String initializationSubModule = "";

        public ErrorCodeBuilder withInitializationErrorType(String errorType) {
            this.initializationErrorType = errorType;
            return this;
        }

        public ErrorCodeBuilder withInitializationSubModule(String subModule) {
            this.initializationSubModule = subModule;
            return this;
        }

        /**
         * Resets only the error type; the sub-module part is kept, so a later build() returns just
         * the sub-module code.
         */
        public void clearInitializationErrorType() {
            this.initializationErrorType = "";
        }

        public String getErrorTypeCode() {
            return initializationErrorType;
        }

        public String getSubModuleCode() {
            return initializationSubModule;
        }

        /**
         * Joins the parts with no separator; with type "A" and sub-module "B" the code is "AB".
         */
        public String build() {
            return initializationErrorType + initializationSubModule;
        }
    }
}
