/*
 * User-made clock stored in ClockCustomTable. It adds no fields, so its parcel and row content are
 * exactly ClockModel's.
 */
package com.sylarel.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户自己添加的闹钟
 */
public class ClockCustomModel extends ClockModel {

    /**
     * Only this constructor turns reminding on; the parcel constructor takes the value from the
     * parcel.
     */
    public ClockCustomModel() {
        // 新添加的闹钟默认开启
        setClockRemind(true);
    }

    protected ClockCustomModel(Parcel in) {
        super(in);
    }

    @Override
    public boolean isClockScientific() {
        return false;
    }

    public static final Parcelable.Creator<ClockCustomModel> CREATOR = new Parcelable.Creator<ClockCustomModel>() {
        @Override
        public ClockCustomModel createFromParcel(Parcel source) {
            return new ClockCustomModel(source);
        }

        @Override
        public ClockCustomModel[] newArray(int size) {
            return new ClockCustomModel[size];
        }
    };

    public static class Table extends ClockModel.Table {
        @Override
        public StringBuilder getCreateSql() {
            // ClockModel.Table leaves the statement open after its last column, so closing the
            // parenthesis is all this table needs.
            return super.getCreateSql().append(")");
        }

        @Override
        public String getTableName() {
            return "ClockCustomTable";
        }

        @Override
        public Class<?> getModelClass() {
            return ClockCustomModel.class;
        }
    }
}
