package com.soltelor.app.model.data.signin;

public class SignInData {
}
