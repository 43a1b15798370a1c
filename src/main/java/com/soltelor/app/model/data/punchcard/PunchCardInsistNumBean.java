package com.soltelor.app.model.data.punchcard;

public class PunchCardInsistNumBean {
}
