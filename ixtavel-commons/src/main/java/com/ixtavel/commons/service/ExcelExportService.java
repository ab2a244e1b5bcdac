/*
 * Writes an ExportEntity to an .xlsx stream with POI's streaming workbook, one sheet per
 * BaseExportEntity. Each sheet gets a merged title in row 0 and an optional frozen, filterable
 * header in row 1. Data rows start at row 2 with alternating fill colours. Every style helper
 * builds on getBaseStyle, which adds a fresh font and style to the workbook on each call. The two
 * data styles are made once per export and shared by all sheets.
 */
package com.ixtavel.commons.service;

import com.ixtavel.commons.exception.IxtavelException;
import com.ixtavel.commons.vo.BaseExportEntity;
import com.ixtavel.commons.vo.ExportEntity;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.springframework.stereotype.Service;

@Service
public class ExcelExportService {

    /**
     * Width is in units of 1/256 of a character, so 5200 is about 20 characters.
     */
    private static final int COLUMN_WIDTH = 5200;

    /**
     * Row heights are in twips (1/20 pt): 900 is 45 pt for the title, 600 is 30 pt for the header
     * and 500 is 25 pt for data.
     */
    private static final short TITLE_ROW_HEIGHT = 900;

    private static final short HEAD_ROW_HEIGHT = 600;

    private static final short DATA_ROW_HEIGHT = 500;

    /**
     * RGB colours; each style wraps them in a new XSSFColor.
     */
    private static final Color TITLE_BGC = new Color(255, 255, 255);
    private static final Color HEAD_BGC = new Color(155, 194, 230);
    private static final Color DATA_ODD_BGC = new Color(255, 255, 255);
    private static final Color DATA_EVEN_BGC = new Color(242, 242, 242);
    private static final Color BORDER_TOP_COLOR = new Color(230, 230, 230);
    private static final Color BORDER_RIGHT_COLOR = new Color(230, 230, 230);
    private static final Color BORDER_BOTTOM_COLOR = new Color(230, 230, 230);
    private static final Color BORDER_LEFT_COLOR = new Color(230, 230, 230);

    /**
     * entity.getList() must be non-null, and each sheet name must be unique and valid, or
     * createSheet throws.
     */
    public void exportToFile(ExportEntity entity, OutputStream outputStream) throws IOException, IxtavelException {
        SXSSFWorkbook sheets = new SXSSFWorkbook();
        try {
            // Built before the loop so every sheet reuses these two styles instead of adding new
            // ones per sheet; they differ only in fill.
            XSSFCellStyle dataOddCellStyle = getDataCellStyle(sheets);
            dataOddCellStyle.setFillForegroundColor(new XSSFColor(DATA_ODD_BGC));
            XSSFCellStyle dataEvenCellStyle = getDataCellStyle(sheets);
            dataEvenCellStyle.setFillForegroundColor(new XSSFColor(DATA_EVEN_BGC));
            for (BaseExportEntity baseExportEntity : entity.getList()) {
                SXSSFSheet sheet = sheets.createSheet(baseExportEntity.getName());
                int columnNum;
                // Without a header the title spans a default of 6 columns. With one, the header
                // length sets the column widths, title merge, freeze and filter.
                if (baseExportEntity.getHeader() == null || baseExportEntity.getHeader().length == 0) {
                    columnNum = 6;
                } else {
                    // Freezes the title and header rows so they stay in view while scrolling; no
                    // columns are frozen.
                    sheet.createFreezePane(0,2,0,2);
                    columnNum = baseExportEntity.getHeader().length;
                    // The filter covers the header row only; for example, 4 headers give A2:D2.
                    CellRangeAddress columnHead = new CellRangeAddress(1, 1, 0, columnNum - 1);
                    sheet.setAutoFilter(columnHead);
                }
                for (int i = 0; i < columnNum; i++) {
                    sheet.setColumnWidth(i, COLUMN_WIDTH);
                }
                SXSSFRow row = sheet.createRow(0);
                row.setHeight(TITLE_ROW_HEIGHT);
                SXSSFCell titleCell = row.createCell(0);
                // A one-column title is a single cell, which cannot be merged.
                if (columnNum > 1) {
                    CellRangeAddress titleMergeColumn = new CellRangeAddress(0, 0, 0, columnNum - 1);
                    sheet.addMergedRegion(titleMergeColumn);
                }
                titleCell.setCellValue(baseExportEntity.getTitle());
                // A new title style and font are created for every sheet.
                XSSFCellStyle titleStyle = getTitleStyle(sheets);
                titleCell.setCellStyle(titleStyle);

                // Header-less sheets stop after the title, so any data they carry is not written.
                if (baseExportEntity.getHeader() == null || baseExportEntity.getHeader().length == 0) {
                    continue;
                }

                SXSSFRow headRow = sheet.createRow(1);
                XSSFCellStyle headStyle = getHeadStyle(sheets);
                headRow.setHeight(HEAD_ROW_HEIGHT);
                for (int i = 0; i < baseExportEntity.getHeader().length; i++) {
                    SXSSFCell headCell = headRow.createCell(i);
                    headCell.setCellValue(baseExportEntity.getHeader()[i]);
                    headCell.setCellStyle(headStyle);
                }

                if (baseExportEntity.getData() == null || baseExportEntity.getData().size() == 0) {
                    continue;
                }

                for (int i = 0; i < baseExportEntity.getData().size(); i++) {
                    List<Object> data = baseExportEntity.getData().get(i);
                    // Item i goes to row i + 2, below the title and header.
                    SXSSFRow dataRow = sheet.createRow(i + 2);
                    dataRow.setHeight(DATA_ROW_HEIGHT);
                    XSSFCellStyle style;
                    // Index 0 (Excel row 3) gets the grey DATA_EVEN_BGC and index 1 white,
                    // alternating from there.
                    if (i % 2 == 0){
                        style = dataEvenCellStyle;
                    } else {
                        style = dataOddCellStyle;
                    }
                    // Cell count follows each row's own list, not the header length.
                    for (int j = 0; j < data.size(); j++) {
                        SXSSFCell dataCell = dataRow.createCell(j);
                        dataCell.setCellStyle(style);
                        // Every value is written as text through toString and null as an empty
                        // string, so numbers are not stored as numeric cells.
                        if (data.get(j) == null) {
                            dataCell.setCellValue("");
                        } else {
                            dataCell.setCellValue(data.get(j).toString());
                        }
                    }
                }
            }

            // dispose() in the finally block deletes the streaming temp files, also when the export
            // fails; it comes after write(), which still reads them.
            sheets.write(outputStream);
        } finally {
            sheets.dispose();
        }
    }

    /**
     * Gives all four sides a thin, light-grey border.
     */
    private void setBorderStyle(XSSFCellStyle cellStyle) {
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setTopBorderColor(new XSSFColor(BORDER_TOP_COLOR));
        cellStyle.setRightBorderColor(new XSSFColor(BORDER_RIGHT_COLOR));
        cellStyle.setBottomBorderColor(new XSSFColor(BORDER_BOTTOM_COLOR));
        cellStyle.setLeftBorderColor(new XSSFColor(BORDER_LEFT_COLOR));
    }

    /**
     * Defaults are a 14 pt black font, centring in both directions, wrapped text and a solid fill.
     * Each call gets its own font and style, so callers can change size and fill without touching
     * other styles.
     */
    private XSSFCellStyle getBaseStyle(SXSSFWorkbook sheets) {
        Font titleFont = sheets.createFont();
        titleFont.setFontName("微软雅黑");
        titleFont.setFontHeightInPoints((short)14);
        titleFont.setColor(IndexedColors.BLACK.getIndex());

        XSSFCellStyle cellStyle = (XSSFCellStyle) sheets.createCellStyle();
        cellStyle.setFont(titleFont);
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setWrapText(true);

        setBorderStyle(cellStyle);

        return cellStyle;
    }

    private XSSFCellStyle getTitleStyle(SXSSFWorkbook sheets) {
        XSSFCellStyle cellStyle = getBaseStyle(sheets);
        cellStyle.setFillForegroundColor(new XSSFColor(TITLE_BGC));
        return cellStyle;
    }

    private XSSFCellStyle getHeadStyle(SXSSFWorkbook sheets) {
        XSSFCellStyle cellStyle = getBaseStyle(sheets);
        // getFont returns this style's own font from getBaseStyle, so resizing to 11 pt affects
        // only header cells.
        cellStyle.getFont().setFontHeightInPoints((short)11);
        cellStyle.setFillForegroundColor(new XSSFColor(HEAD_BGC));
        return cellStyle;
    }

    private XSSFCellStyle getDataCellStyle(SXSSFWorkbook sheets) {
        XSSFCellStyle cellStyle = getBaseStyle(sheets);
        // No fill colour is set here; exportToFile adds it to each data style.
        cellStyle.getFont().setFontHeightInPoints((short)10);
        return cellStyle;
    }

}
