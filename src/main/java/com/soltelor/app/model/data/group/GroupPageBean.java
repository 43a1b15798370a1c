package com.soltelor.app.model.data.group;

public class GroupPageBean {
}
