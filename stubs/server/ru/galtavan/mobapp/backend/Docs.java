package ru.galtavan.mobapp.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The items' instruction files (the links of items/{id}/instructions): GET /docs/ARTICLE_N.pdf
 * answers the N-th instruction of the good with that article as a one-page PDF that names the
 * good's article, the document's number and the good's id; an unknown file is 404.
 */
class Docs {

	static final String PATH = "/docs/";

	private final Backend b;

	Docs(Backend backend) {
		b = backend;
	}

	void exchange(HttpExchange ex) throws IOException {
		byte[] pdf;
		synchronized (b) {
			pdf = document(ex.getRequestURI().getPath().substring(PATH.length()));
		}
		ex.getResponseHeaders().set("Content-Type", pdf == null ? "text/plain" : "application/pdf");
		byte[] bytes = pdf == null ? "Not found".getBytes(StandardCharsets.UTF_8) : pdf;
		ex.sendResponseHeaders(pdf == null ? 404 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The PDF of "ARTICLE_N.pdf", or null when no good has that article or that many instructions. */
	byte[] document(String file) {
		if (!file.matches("[0-9A-Za-z-]+_\\d+\\.pdf")) return null;
		String article = file.substring(0, file.lastIndexOf('_'));
		int n = Integer.parseInt(file.substring(file.lastIndexOf('_') + 1, file.length() - 4));
		for (Data.Good g : b.d.items) {
			if (article.equals(g.article) && n < g.instructions.size()) {
				return pdf("Article " + g.article + ", document " + (n + 1) + " of " + g.instructions.size() + ", good " + g.id);
			}
		}
		return null;
	}

	/** A one-page A4 PDF showing one line of text (ASCII) in Helvetica. */
	static byte[] pdf(String line) {
		String text = "BT /F1 14 Tf 56 780 Td (" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
		table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, table.toString());
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
		out.write(bytes, 0, bytes.length);
	}
}
