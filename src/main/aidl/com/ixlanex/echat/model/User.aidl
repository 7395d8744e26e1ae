package com.ixlanex.echat.model;

parcelable User;
