package com.soltelor.app.model.data.weightlossscheme;

public class WeightCurveBean {
}
