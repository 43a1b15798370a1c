package com.soltelor.app.model.data.task;

public class Task {
}
