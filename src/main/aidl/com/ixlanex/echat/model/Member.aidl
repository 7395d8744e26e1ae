package com.ixlanex.echat.model;

parcelable Member;
