package com.soltelor.app.model.data.mine;

public class UserInfo {
}
