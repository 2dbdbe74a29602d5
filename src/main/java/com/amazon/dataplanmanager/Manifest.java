package com.amazon.dataplanmanager;

public final class Manifest {
    /**
     * Android compares permission names as exact strings, so each value must match the name
     * declared or requested in the app manifest character for character.
     */
    public static final class permission {
        public static final String CAN_CALL_MAP_INFORMATION_PROVIDER="com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";
        /**
         * Permission that allows us to query MAP service
         */
        public static final String AUTH_SDK="com.amazon.identity.auth.device.perm.AUTH_SDK";
        /**
         * Permission that allows us to receive intent for
         *updating system properties.
         */
        public static final String changed="com.amazon.dcp.sso.permission.AmazonAccountPropertyService.property.changed";
       
        public static final String DATA_PLAN_MANAGER="com.amazon.dataplanmanager.DATA_PLAN_MANAGER";
    }
}
