/*
 * Request for the group activity levels; its Result holds a list of levels, each with a display
 * alias and the minimum score at which it begins.
 */
package com.torratix.base.http.api;

import java.util.List;

import unnamed.RequestApi;

/** The group activity levels: each level's name and the score it starts at. */
public class GroupActiveConfigurationApi implements RequestApi {
    @Override
    public String getApi() {
        return "/group/active/config";
    }

    public static class Result {
        /**
         * Null when the reply has no levels; nothing here sorts the list.
         */
        private List<LevelsDTO> levels;

        public List<LevelsDTO> getLevels() {
            return levels;
        }

        public static class LevelsDTO {
            /**
             * Starting score of this level, as a long.
             */
            private long minScore;
            private String alias;

            public long getMinScore() {
                return minScore;
            }

            public String getAlias() {
                return alias;
            }
        }
    }
}
