/*
 * Holds a list of BaseExportEntity items as a single exportable value object.
 */
package com.ixtavel.commons.vo;

import java.util.List;

public class ExportEntity {

    private List<BaseExportEntity>   list;

    public List<BaseExportEntity> getList() {
        return list;
    }

    public void setList(List<BaseExportEntity> list) {
        this.list = list;
    }
}
