/*
 * Describes one sheet for ExcelExportService; the header may be null, and rows may be longer than
 * it and hold null values.
 */
package com.ixtavel.commons.vo;

import java.util.List;

import lombok.Data;

/**
 * One exported sheet: its name, the title above it, the header row and the data rows.
 */
@Data
public class BaseExportEntity {
    private String name;
    private String title;
    private String[] header;
    private List<List<Object>> data;
}
