package com.ixlanex.echat.model;

parcelable Group;
