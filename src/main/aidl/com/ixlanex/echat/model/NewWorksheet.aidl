package com.ixlanex.echat.model;

parcelable NewWorksheet;
