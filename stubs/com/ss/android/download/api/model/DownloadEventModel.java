// Stand-in for the ad SDK's analytics event (not in the first commit): what the event sender hands
// to the host's event sink.
package com.ss.android.download.api.model;

import org.json.JSONObject;

public class DownloadEventModel {
    public final String tag;
    public final String label;
    public final String targetLabel;
    public final String title;
    public final long sourceId;
    public final long targetId;
    public final int sourceType;
    public final int targetMode;
    public final JSONObject extraJson;
    public final int flagValue;
    public final int kind;
    public final int type;
    public final int mode;

    private DownloadEventModel(Builder builder) {
        tag = builder.tag;
        label = builder.label;
        targetLabel = builder.targetLabel;
        title = builder.title;
        sourceId = builder.sourceId;
        targetId = builder.targetId;
        sourceType = builder.sourceType;
        targetMode = builder.targetMode;
        extraJson = builder.extraJson;
        flagValue = builder.flagValue;
        kind = builder.kind;
        type = builder.type;
        mode = builder.mode;
    }

    /** An event about an ad carries the ad kind its target gave. */
    public boolean isAdEvent() {
        return kind == 1;
    }

    public static class Builder {
        private String tag;
        private String label;
        private String targetLabel;
        private String title;
        private long sourceId;
        private long targetId;
        private int sourceType;
        private int targetMode;
        private JSONObject extraJson;
        private int flagValue;
        private int kind;
        private int type;
        private int mode;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setTargetLabel(String targetLabel) {
            this.targetLabel = targetLabel;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSourceId(long sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public Builder setTargetId(long targetId) {
            this.targetId = targetId;
            return this;
        }

        public Builder setSourceType(int sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setTargetMode(int targetMode) {
            this.targetMode = targetMode;
            return this;
        }

        public Builder setExtraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public Builder setFlagValue(int flagValue) {
            this.flagValue = flagValue;
            return this;
        }

        public Builder setKind(int kind) {
            this.kind = kind;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public DownloadEventModel build() {
            return new DownloadEventModel(this);
        }
    }
}
