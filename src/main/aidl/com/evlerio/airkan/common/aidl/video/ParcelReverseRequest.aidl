package com.evlerio.airkan.common.aidl.video;

parcelable ParcelReverseRequest;
