/*
 * Builds a workbook from three sheet descriptions in memory, reads it back with POI and checks
 * titles, merged title cells, header rows and data cells, covering a null header, a null cell and
 * a row longer than the header.
 */
package com.ixtavel.commons.service;

import com.ixtavel.commons.vo.BaseExportEntity;
import com.ixtavel.commons.vo.ExportEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ExcelExportServiceTest {

    /**
     * Each row array becomes a fixed-size list, so null cells and extra trailing values reach the
     * service as they are.
     */
    private static BaseExportEntity sheet(String name, String title, String[] header, Object[]... rows) {
        BaseExportEntity entity = new BaseExportEntity();
        entity.setName(name);
        entity.setTitle(title);
        entity.setHeader(header);
        entity.setData(new ArrayList<>());
        for (Object[] row : rows) {
            entity.getData().add(Arrays.asList(row));
        }
        return entity;
    }

    @Test
    void writesOneSheetPerEntityWithTitleHeaderAndRows() throws Exception {
        ExportEntity export = new ExportEntity();
        export.setList(Arrays.asList(
                sheet("modules", "Installed modules", new String[]{"name", "version"},
                        new Object[]{"demo", null}, new Object[]{"base", 12, "extra"}),
                sheet("notes", "Notes only", null, new Object[]{"not written"}),
                sheet("names", "One column", new String[]{"name"}, new Object[]{"demo"})));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new ExcelExportService().exportToFile(export, out);

        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            Sheet modules = book.getSheet("modules");
            assertEquals("Installed modules", modules.getRow(0).getCell(0).getStringCellValue());
            // The title is merged across as many columns as the header has: two names give A1:B1.
            assertEquals("A1:B1", modules.getMergedRegion(0).formatAsString());
            assertEquals("name", modules.getRow(1).getCell(0).getStringCellValue());
            assertEquals("version", modules.getRow(1).getCell(1).getStringCellValue());
            Row first = modules.getRow(2);
            assertEquals("demo", first.getCell(0).getStringCellValue());
            // A null value is written as an empty string cell.
            assertEquals("", first.getCell(1).getStringCellValue());
            // Numbers are written as text, so 12 reads back as "12"; the third value of that row
            // lands beyond the header in column C.
            assertEquals("12", modules.getRow(3).getCell(1).getStringCellValue());
            assertEquals("extra", modules.getRow(3).getCell(2).getStringCellValue());

            Sheet notes = book.getSheet("notes");
            assertEquals("Notes only", notes.getRow(0).getCell(0).getStringCellValue());
            // With no header the title still spans six columns, A1 to F1.
            assertEquals("A1:F1", notes.getMergedRegion(0).formatAsString());
            // No header row is written, and neither are the sheet's data rows.
            assertNull(notes.getRow(1));

            Sheet names = book.getSheet("names");
            assertEquals("One column", names.getRow(0).getCell(0).getStringCellValue());
            // A one-column header gives a single-cell title, so no region is merged.
            assertEquals(0, names.getNumMergedRegions());
            assertEquals("demo", names.getRow(2).getCell(0).getStringCellValue());
        }
    }
}
