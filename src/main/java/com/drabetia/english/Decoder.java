/*
 * Parses the phrase XML with DOM and builds the whole PhraseBean tree inside the constructor.
 * Categories take their titles from a fixed list of language attributes. Scenarios, subs and terms
 * take theirs from every attribute they carry. getPhraseBean only returns the finished tree, and
 * any parse error is thrown out of the constructor.
 */
package com.drabetia.english;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the phrase data (res/raw/data): phrasebook > category > scenario > sub > term, each
 * element's titles held in attributes named by language code.
 */
class Decoder {
    private final PhraseBean phraseBean;

    Decoder(InputStream inputStream, Context context) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        // getElementsByTagName matches all descendants, not only direct children, and the category
        // count sizes the array below.
        NodeList categories = root.getElementsByTagName("category");
        CategoryBean[] categoryBeans = new CategoryBean[categories.getLength()];
        for (int i = 0; i < categoryBeans.length; i++) {
            Element c = (Element) categories.item(i);
            NodeList scenarios = c.getElementsByTagName("scenario");
            // An absent attribute comes back from getAttribute as an empty string, not null. The
            // last argument is the scenario count, which sizes the slots that setScenarioBean
            // fills in the loop below.
            categoryBeans[i] = new CategoryBean(c.getAttribute("en"), c.getAttribute("en_UK"), c.getAttribute("es"),
                    c.getAttribute("es_419"), c.getAttribute("de"), c.getAttribute("de_f"), c.getAttribute("fr"),
                    c.getAttribute("it"), c.getAttribute("ja"), c.getAttribute("ja_f"), c.getAttribute("ko"),
                    c.getAttribute("zh_Hans"), c.getAttribute("zh_Hant"), c.getAttribute("pt"), c.getAttribute("ru"),
                    c.getAttribute("tr"), c.getAttribute("el"), c.getAttribute("nl"), c.getAttribute("ar"),
                    c.getAttribute("th"), c.getAttribute("id"), c.getAttribute("vi"), c.getAttribute("ms"),
                    c.getAttribute("hi"), c.getAttribute("da"), c.getAttribute("sv"), c.getAttribute("fi"),
                    c.getAttribute("no"), c.getAttribute("pl"), c.getAttribute("hr"), c.getAttribute("cs"),
                    c.getAttribute("he"), c.getAttribute("fa"), c.getAttribute("bn"), scenarios.getLength());
            for (int j = 0; j < scenarios.getLength(); j++) {
                Element s = (Element) scenarios.item(j);
                NodeList subs = s.getElementsByTagName("sub");
                SubScenarioBean[] subBeans = new SubScenarioBean[subs.getLength()];
                for (int k = 0; k < subBeans.length; k++) {
                    Element sub = (Element) subs.item(k);
                    NodeList terms = sub.getElementsByTagName("term");
                    TermBean[] termBeans = new TermBean[terms.getLength()];
                    for (int l = 0; l < termBeans.length; l++) {
                        Element t = (Element) terms.item(l);
                        // titles(t) copies every attribute, so tid, flag, parent and sound also
                        // appear in the term's title map next to the language texts.
                        termBeans[l] = new TermBean(t.getAttribute("tid"), t.getAttribute("flag"), t.getAttribute("parent"),
                                t.getAttribute("sound"), titles(t));
                    }
                    subBeans[k] = new SubScenarioBean(titles(sub), termBeans);
                }
                // A scenario is paid only when its attribute is exactly "true"; any other value,
                // or no attribute, gives false.
                categoryBeans[i].setScenarioBean(j, new ScenarioBean(s.getAttribute("sid"),
                        "true".equals(s.getAttribute("paid")), titles(s), subBeans));
            }
        }
        phraseBean = new PhraseBean(categoryBeans);
    }

    /**
     * Maps each attribute name to its value. Non-language attributes such as sid or tid are
     * included as well.
     */
    private static Map<String, String> titles(Element e) {
        Map<String, String> titles = new HashMap<>();
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            titles.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return titles;
    }

    public PhraseBean getPhraseBean() {
        return phraseBean;
    }
}
