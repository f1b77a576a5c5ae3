/*
 * Parses the book file as an XML DOM and walks it recursively, producing unstyled text plus
 * content and page marks, then saves the result with BookUtils.writeBook. formatXml passes a
 * bit-flag int by value down the tree. An element's flags are set when it opens, its children are
 * visited with them, and some bits are cleared when it closes. Titles get a content mark whose
 * text is filled in only after the title's paragraphs have been appended. The call succeeds only
 * when some body element was found and the write succeeded.
 */
package com.torbetia.alexandrov.library.text.formatter;

import android.text.SpannableStringBuilder;

import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.PageMark;
import com.torbetia.alexandrov.library.model.TextMark;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OpdsTextFormatter extends TextFormatter {
    private static final int XML_BODY_TEXT = 1;
    private static final int XML_BODY_NOTES = 2;
    /**
     * XML_BODY is the mask of both body kinds (1 | 2). A test against it means "inside any body".
     */
    private static final int XML_BODY = 3;
    private static final int XML_SECTION = 4;

    @Override
    public boolean format(Book book) {
        boolean bFormatted = false;

        try {
            // The file is read as ISO-8859-1, which maps each byte to one char, and the bytes are
            // handed to the parser so that the encoding the XML declares is honoured.
            String bookText = BookUtils.readBookFile(book, "ISO-8859-1");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities of downloaded books
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e) {
                // the parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmlDoc = builder.parse(new InputSource(new ByteArrayInputStream(bookText.getBytes(StandardCharsets.ISO_8859_1))));

            TextMarkArray textMarks = new TextMarkArray();
            SpannableStringBuilder text = new SpannableStringBuilder();
            // The walk starts at the document's children with no flags set. Its result tells
            // whether any body element exists.
            if(formatXml(xmlDoc.getChildNodes(), text, textMarks, 0)) {
                book.setText(text);

                if(BookUtils.writeBook(book)) {
                    book.setTextMarks(textMarks);

                    bFormatted = true;
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bFormatted;
    }

    /**
     * nParseFlags is a local copy. Bits changed here affect this element's children and its later
     * siblings at this level, but never the caller. The method returns true if a body was seen at
     * this level or below.
     */
    private boolean formatXml(NodeList xmlNodes, SpannableStringBuilder text, TextMarkArray textMarks, int nParseFlags) {
        if(xmlNodes == null) {
            return false;
        }

        boolean bFormatted = false;

        for (int i = 0; i < xmlNodes.getLength(); ++i) {
            Node xmlNode = xmlNodes.item(i);
            // Text nodes are skipped here. Text is taken whole from getTextContent of p,
            // text-author and subtitle, and their inline children fall through both switches
            // without adding anything.
            if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = xmlNode.getNodeName();

                logXmlFormat("node '" + nodeName + "' [OPEN]");

                // The name is lowercased after the OPEN log line, so the tag matching below is
                // case-insensitive.
                nodeName = nodeName.toLowerCase();
                switch(nodeName) {
                    case "body":
                    {
                        boolean isNotes = false;
                        // A body counts as the notes body when its name attribute equals "notes",
                        // ignoring case. Any other body is treated as main text.
                        if(xmlNode.hasAttributes()) {
                            NamedNodeMap attrs = xmlNode.getAttributes();
                            for(int j = 0; j < attrs.getLength(); ++j) {
                                Node attr = attrs.item(j);

                                String attrName = attr.getNodeName().toLowerCase();
                                if(attrName.equals("name")) {
                                    String attrValue = attr.getNodeValue().toLowerCase();
                                    if(attrValue.equals("notes")) {
                                        isNotes = true;
                                    }
                                }
                            }
                        }

                        nParseFlags |= isNotes ? XML_BODY_NOTES : XML_BODY_TEXT;

                        bFormatted = true;
                    }
                    break;

                    case "section":
                        nParseFlags |= XML_SECTION;
                        break;

                    case "title":
                        // A title gets a mark inside any body except when it is both in the notes
                        // body and inside a section. So note titles are left out, but a title
                        // directly under the notes body is kept. The mark starts with empty text
                        // and an offset at the current end.
                        if(((nParseFlags & XML_BODY_NOTES) == 0) || ((nParseFlags & XML_SECTION) == 0)) {
                            if ((nParseFlags & XML_BODY) != 0) {
                                textMarks.add(new ContentMark("", text.length()));
                            }
                        }

                        break;

                    case "cite":
                    case "epigraph":
                        // Cite and epigraph add a page mark without checking the body flags.
                        textMarks.add(new PageMark(text.length()));
                        break;

                    case "p":
                        if ((nParseFlags & XML_BODY) != 0) {
                            text.append("    ");
                            text.append(xmlNode.getTextContent());
                        }
                        break;

                    case "text-author":
                        if ((nParseFlags & XML_BODY) != 0) {
                            text.append(xmlNode.getTextContent());
                        }
                        break;

                    case "subtitle":
                        if ((nParseFlags & XML_BODY) != 0) {
                            text.append("\n");
                            text.append(xmlNode.getTextContent());
                        }
                        break;
                }

                if(formatXml(xmlNode.getChildNodes(), text, textMarks, nParseFlags)) {
                    bFormatted = true;
                }

                // nodeName was lowercased above, so these closing cases match the same tags as the
                // opening switch.
                switch(nodeName) {
                    case "body":
                        nParseFlags &= ~XML_BODY;
                        break;

                    case "section":
                        nParseFlags &= ~XML_SECTION;
                        break;

                    case "title":
                        if(((nParseFlags & XML_BODY_NOTES) == 0) || ((nParseFlags & XML_SECTION) == 0)) {
                            if((nParseFlags & XML_BODY) != 0) {
                                // Finds the most recent content mark and fills in its text from
                                // the mark's offset to the current end, with trailing newlines
                                // removed. Example: the title's p adds "    Chapter 1\n", so the
                                // mark text becomes "    Chapter 1", indent included.
                                for(int j = textMarks.size()-1; j >= 0; --j) {
                                    TextMark textMark = textMarks.get(j);
                                    if(textMark instanceof ContentMark) {
                                        ContentMark contentMark = (ContentMark)textMark;

                                        String title = text.subSequence(contentMark.getOffset(), text.length()).toString();
                                        while(title.endsWith("\n")) {
                                            title = title.substring(0, title.length()-1);
                                        }

                                        contentMark.setText(title);
                                        break;
                                    }
                                }

                                text.append("\n");
                            }
                        }
                        break;

                    case "cite":
                    case "epigraph":
                        if((nParseFlags & XML_BODY) != 0) {
                            // Closing a cite or epigraph leaves a blank line after it.
                            text.append("\n\n");
                        }
                        break;

                    case "p":
                        if((nParseFlags & XML_BODY) != 0) {
                            text.append("\n");
                        }
                        break;

                    case "text-author":
                        if((nParseFlags & XML_BODY) != 0) {
                            text.append("\n");
                        }
                        break;

                    case "subtitle":
                        if((nParseFlags & XML_BODY) != 0) {
                            text.append("\n");
                        }
                        break;
                }

                logXmlFormat("node '" + nodeName + "' [CLOSE]");
            }
        }

        return bFormatted;
    }

    private void logPage(String text) {
    }

    private void logXmlFormat(String text) {
    }
}
