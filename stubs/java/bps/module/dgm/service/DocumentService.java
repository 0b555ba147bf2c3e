// Stand-in for the BPS platform (document module): writes a Document as an Excel (.xls) file.
package bps.module.dgm.service;

import bps.core.util.BPException;
import bps.module.dgm.model.Document;
import bps.module.dgm.model.table.DocumentTableBodyRow;
import bps.module.dgm.model.table.cell.DocumentTableCell;
import bps.module.dgm.model.table.cell.DocumentTableHeaderCell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.stereotype.Service;

@Service
public class DocumentService {

    /** Row 0 holds the title, row 1 the header, then one row per body row. */
    public byte[] getXls(Document document) throws BPException {
        try (HSSFWorkbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            sheet.createRow(0).createCell(0).setCellValue(document.getTitle());
            CellStyle bold = workbook.createCellStyle();
            Font font = workbook.createFont();
            font.setBold(true);
            bold.setFont(font);
            CellStyle wrap = workbook.createCellStyle();
            wrap.setWrapText(true);
            Row header = sheet.createRow(1);
            int col = 0;
            for (DocumentTableHeaderCell c : document.getTable().getHeader().getCells()) {
                Cell cell = header.createCell(col++);
                cell.setCellValue(c.getValue());
                if (c.isBold()) {
                    cell.setCellStyle(bold);
                }
            }
            int r = 2;
            for (DocumentTableBodyRow bodyRow : document.getTable().getBody()) {
                Row row = sheet.createRow(r++);
                col = 0;
                for (DocumentTableCell c : bodyRow.getCells()) {
                    Cell cell = row.createCell(col++);
                    cell.setCellValue(c.getValue());
                    cell.setCellStyle(wrap);
                }
            }
            for (int i = 0; i < col; i++) {
                sheet.setColumnWidth(i, 40 * 256);
            }
            workbook.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new BPException("DGM_XLS", "errors.xls");
        }
    }
}
