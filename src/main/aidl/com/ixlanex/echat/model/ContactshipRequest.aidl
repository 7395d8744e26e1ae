package com.ixlanex.echat.model;

parcelable ContactshipRequest;
