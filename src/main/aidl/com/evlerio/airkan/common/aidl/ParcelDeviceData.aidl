package com.evlerio.airkan.common.aidl;

parcelable ParcelDeviceData;
