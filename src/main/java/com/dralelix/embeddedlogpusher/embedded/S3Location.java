/*
 * Maps each S3 location to the location constraint that EmbeddedS3FileUploader passes when it
 * creates a missing bucket.
 */
package com.dralelix.embeddedlogpusher.embedded;

/**
 * Holds S3 locations and corresponding location constraint used for bucket creation.
 *
 */
public enum S3Location {
    /**
     * Has a null constraint, so the loop in findByConstraint never matches it; that method returns
     * it only for a null input.
     */
    US_STANDARD(null),
    US_WEST_OREGON("us-west-2"),
    US_WEST_NCALIFORNIA("us-west-1"),
    EU_IRELAND("EU"),
    ASIA_PACIFIC_SINGAPORE("ap-southeast-1"),
    ASIA_PACIFIC_TOKYO("ap-northeast-1"),
    SOUTH_AMERICA("sa-east-1");

    private String locationConstraint;

    S3Location(String locationConstraint) {
        this.locationConstraint = locationConstraint;
    }

    public String getLocationConstraint() {
        return locationConstraint;
    }

    /**
     * Matching is exact and case-sensitive. An unknown value returns null, which LogPusherWrapper
     * turns into a ConfigurationException.
     */
    public static S3Location findByConstraint(String constraint) {
        if (constraint == null) {
            return US_STANDARD;
        }

        for (S3Location region : S3Location.values()) {
            if (constraint.equals(region.getLocationConstraint())) {
                return region;
            }
        }

        return null;
    }
}
