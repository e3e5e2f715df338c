/*
 * Turns an XML panel description into in-memory maps and lists that other code reads from the
 * public fields once load returns. load resets the per-document collections and parses the stream
 * with DOM. It then walks the sections in a fixed order: screen sizes, hostname and command port,
 * systems with their commands, macros, the script name, sounds, devices, themes, subpage
 * definitions and last the pages. Subpages are indexed before pages because page and list widgets
 * look up their subpage elements by name while pages are built. File names of images, sounds, the
 * script and style images are gathered in resourceNames along the way. The screen sizes are
 * static, so every instance shares them.
 */
package com.zendebex.layout;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import com.util.DisplayUtil;
import com.solvitec.solvitec.ControlManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance can load several documents in turn. load replaces styles, layouts, resourceNames,
 * layoutNames, layoutOrder and pagesInProgress, and resets defaultLayout. commands,
 * commandSystems, systems, sounds, devices, macroCommands and subpageElements are never cleared,
 * so they keep entries from earlier loads; a later entry with the same name replaces an earlier
 * one, and systems keeps growing. hostname and commandPort keep their old values when a new
 * document has none.
 */
public final class LayoutParser {

    // Screen sizes read from the <size> element.
    private static int landscapeWidth;
    private static int landscapeHeight;
    /**
     * The portrait sizes are floats that hold whole numbers, because parseSizes parses them as
     * ints; for example width="480" is stored as 480.0f. The landscape sizes stay ints. Until a
     * size element is parsed, all four are zero.
     */
    private static float portraitHeight;
    private static float portraitWidth;

    /**
     * This is the Options that parseThemes is filling. It is replaced at the start of each theme
     * and put into styles before any declaration is read, so every later write lands in the stored
     * object.
     */
    private Options currentStyle = null;

    /**
     * This is the page that parseLayouts is building. parseWidgets hands its finished widget list
     * to this object, so parseWidgets may only run after parseLayouts has created a PageData for
     * the current page.
     */
    private PageData currentLayout = null;

    /**
     * Maps theme name to its Options. It is null until the first load and is replaced with a new
     * map by each load. Two themes with the same name leave only the later one.
     */
    public Map styles = null;

    /**
     * Maps page name to its PageData. It is null until load creates it. Two pages with the same
     * name leave only the later one, although both names go into layoutOrder.
     */
    public Map layouts = null;

    /**
     * Maps macro name to its ordered list of MacroStep objects. parseMacros passes this same map
     * object to ControlManager on every load and never clears it, so a macro from an earlier
     * document stays unless a new one with its name replaces it.
     */
    private Map macroCommands = new HashMap();
    /**
     * Maps subpage name to its raw DOM Element, which is not parsed here. parsePage builds a new
     * Segment from the element at each reference, so every placement and every list slot gets its
     * own Segment object.
     */
    private Map subpageElements;
    /**
     * Holds the subpage elements whose parsePage call is still running. A list inside a subpage
     * skips any referenced subpage found here, which stops a subpage that refers back to itself,
     * directly or through others, from recursing without end.
     */
    private Set pagesInProgress = new HashSet();
    public Map commands;
    public Map commandSystems;
    /**
     * SystemData objects in document order, one per system element, appended to on every load.
     */
    public List systems;
    /**
     * Maps each sound's j attribute to the sound element's text.
     */
    public Map sounds;
    public Map devices;
    /**
     * Holds the file names referenced by the document. Because it is a set, a name used by several
     * widgets appears once. Image, script and style image names are trimmed before they are added,
     * but sound names are added as written. It stays null until load creates it, so the parse
     * methods that add to it must run through load.
     */
    public Set resourceNames;
    /**
     * Name of the start page: the last page whose start attribute is 1 or, when no page has that,
     * the first page in document order. load resets it to the empty string before parsing.
     */
    public String defaultLayout;
    /**
     * Maps each page's j attribute to the page's name attribute. A later page with the same j
     * replaces the earlier mapping.
     */
    public Map layoutNames;
    /**
     * Page names in document order, duplicates included. Its only use here is to pick the first
     * page when no page is marked as the start page.
     */
    private List layoutOrder;
    /**
     * Text of the first hostname element. It is the empty string from the constructor and keeps
     * its previous value when a document has no hostname element.
     */
    public String hostname;
    /**
     * Text of the first commandPort element, kept as a string. Like hostname, it keeps its
     * previous value when a document has no such element.
     */
    public String commandPort;

    /**
     * Set by load and used only by parseThemes to look up named color resources. Themes must
     * therefore be parsed after load has stored it; otherwise the first color declaration would
     * dereference null.
     */
    private Context context = null;

    /**
     * styles, layouts, resourceNames, layoutNames and layoutOrder stay null until load creates
     * them. The other collections are created here once and live for the whole life of the
     * instance.
     */
    public LayoutParser() {
        this.subpageElements = new HashMap();
        defaultLayout = "";
        hostname = "";
        commandPort = "";
        this.resourceNames = null;
        this.layoutNames = null;
        this.layoutOrder = null;
        this.devices = new HashMap();
        this.commandSystems = new HashMap();
        this.commands = new HashMap();
        this.sounds = new HashMap();
        this.systems = new ArrayList();
    }

    // Builds a subpage and its widgets from the subpage element.
    private Segment parsePage(Element paramElement, boolean walk) {
        // Marks this element as in progress before any child is read. A list further down that
        // refers back to this same element, even through other subpages, is then skipped instead
        // of recursing.
        pagesInProgress.add(paramElement);
        Segment segment = new Segment();
        // The w and h attributes are required. getAttribute returns the empty string for a missing
        // attribute, Integer.parseInt then throws NumberFormatException, and nothing here catches
        // it, so the exception ends the whole load. The same holds for every attribute parsed with
        // parseInt below.
        int width = Integer.parseInt(paramElement.getAttribute("w"));
        int height = Integer.parseInt(paramElement.getAttribute("h"));

        String implementationName = paramElement.getAttribute("t");
        segment.setMaxX(width);
        segment.setMaxY(height);
        segment.setLink(implementationName);

        NodeList children = paramElement.getChildNodes();
        List entries = new ArrayList();

        // Only element names are matched. Text nodes, whose node name is #text, and comment nodes
        // fall through every branch and add no entry. The checks are separate ifs, but an element
        // name can match at most one of them.
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getNodeName().trim();

            // <timer>
            if (localName.equals("timer")) {
                ActionData data = new ActionData();
                String category = ((Element) children.item(i)).getAttribute("j");
                String interval = ((Element) children.item(i)).getAttribute("interval");

                // interval is required and must be a decimal integer, or Integer.valueOf throws
                // NumberFormatException. The value is stored unchanged; no unit conversion happens
                // here.
                int size = Integer.valueOf(interval).intValue();
                // getElementsByTagName searches all descendants, so a command or macro nested at
                // any depth inside the timer counts. Only the first match of each is kept, and
                // when it exists it must have a child node, or getFirstChild returns null and the
                // call on it throws.
                NodeList cmds = ((Element) children.item(i))
                        .getElementsByTagName("command");
                NodeList macros = ((Element) children.item(i))
                        .getElementsByTagName("macro");
                if (cmds.getLength() > 0) {
                    data.command = cmds.item(0).getFirstChild()
                            .getNodeValue();
                }
                if (macros.getLength() > 0) {
                    data.macro = macros.item(0).getFirstChild()
                            .getNodeValue();
                }
                data.interval = size;
                entries.add(data);
            }

            // <btn>
            if (localName.equals("btn")) {
                // Attributes go into Profile setters as follows: j to level, t to title, x to min
                // value, y to max value, w to step, h to default value, flip to subtitle, sim to
                // count, cmd to icon url and macro to badge. For example j="3" x="10" y="20"
                // w="80" h="40" gives level 3, min value 10.0, max value 20.0, step 80.0 and
                // default value 40.
                Profile profile1 = new Profile();
                profile1.setLevel(Integer.parseInt(((Element) children.item(i)).getAttribute("j")));
                profile1.setTitle(((Element) children.item(i)).getAttribute("t"));
                profile1.setMinValue((float) Integer.parseInt(((Element) children.item(i)).getAttribute("x")));
                profile1.setMaxValue((float) Integer.parseInt(((Element) children.item(i)).getAttribute("y")));
                profile1.setStep((float) Integer.parseInt(((Element) children.item(i)).getAttribute("w")));
                profile1.setDefaultValue(Integer.parseInt(((Element) children.item(i)).getAttribute("h")));
                profile1.setSubtitle(((Element) children.item(i)).getAttribute("flip"));
                profile1.setCount(Integer.parseInt(((Element) children.item(i)).getAttribute("sim")));
                profile1.setIconUrl(((Element) children.item(i)).getAttribute("cmd"));

                String buttonTitle = ((Element) children.item(i))
                        .getAttribute("macro");
                profile1.setBadge(buttonTitle);
                String longPressDelay = ((Element) children.item(i))
                        .getAttribute("repeatdelay");
                // repeatdelay is optional. An empty or missing value leaves the rank unset, and
                // any other value must parse as an integer.
                if (!longPressDelay.equals("")) {
                    int longPressDelayInt = Integer.parseInt(longPressDelay);
                    profile1.setRank(longPressDelayInt);
                }
                // Every btn needs an inactive element at some depth; otherwise item(0) is null and
                // the call on it throws. The value of the inactive element's first child becomes
                // the summary. If the inactive element holds an img, that image's text becomes the
                // footer and its x, y, h and w attributes become tolerance, limit, padding and
                // margin.
                NodeList inactiveElements = ((Element) children.item(i))
                        .getElementsByTagName("inactive");
                NodeList inactiveIcons = ((Element) inactiveElements.item(0))
                        .getElementsByTagName("img");

                String active = inactiveElements.item(0).getFirstChild().getNodeValue();
                profile1.setSummary(active);
                if (inactiveIcons.getLength() > 0) {
                    String inactiveIcon = inactiveIcons.item(0).getFirstChild().getNodeValue();
                    profile1.setFooter(inactiveIcon);
                    // The profile keeps the image text as written, while resourceNames gets the
                    // trimmed form. A name with surrounding whitespace therefore differs between
                    // the two.
                    resourceNames.add(inactiveIcon.trim());

                    String maxSize = ((Element) inactiveIcons.item(0)).getAttribute("x");
                    int maxSizeInt = Integer.parseInt(maxSize);
                    profile1.setTolerance(maxSizeInt);

                    String labelIsOn = ((Element) inactiveIcons.item(0)).getAttribute("y");
                    int labelIsOnInt = Integer.parseInt(labelIsOn);
                    profile1.setLimit(labelIsOnInt);

                    String amount = ((Element) inactiveIcons.item(0)).getAttribute("h");
                    int amountInt = Integer.parseInt(amount);
                    profile1.setPadding(amountInt);

                    String delta = ((Element) inactiveIcons.item(0)).getAttribute("w");
                    int deltaInt = Integer.parseInt(delta);
                    profile1.setMargin(deltaInt);
                }

                // The active element is read the same way and is just as required. Its first
                // child's value becomes the color, and its img supplies details, and weight,
                // scale, threshold and offset from x, y, h and w.
                NodeList activeElements = ((Element) children.item(i))
                        .getElementsByTagName("active");
                NodeList activeIcons = ((Element) activeElements.item(0))
                        .getElementsByTagName("img");
                String color = activeElements.item(0).getFirstChild().getNodeValue();
                profile1.setColor(color);
                if (activeIcons.getLength() > 0) {
                    String activeIcon = activeIcons.item(0).getFirstChild().getNodeValue();
                    profile1.setDetails(activeIcon);
                    resourceNames.add(activeIcon.trim());

                    String currentValue = ((Element) activeIcons.item(0)).getAttribute("x");
                    int currentValueInt = Integer.parseInt(currentValue);
                    profile1.setWeight(currentValueInt);

                    String accentColor = ((Element) activeIcons.item(0)).getAttribute("y");
                    int accentColorInt = Integer.parseInt(accentColor);
                    profile1.setScale(accentColorInt);

                    String position = ((Element) activeIcons.item(0)).getAttribute("h");
                    int positionInt = Integer.parseInt(position);
                    profile1.setThreshold(positionInt);

                    String indent = ((Element) activeIcons.item(0)).getAttribute("w");
                    int indentInt = Integer.parseInt(indent);
                    profile1.setOffset(indentInt);
                }

                entries.add(profile1);
            }

            // <web>
            if (localName.equals("web")) {
                // A web element produces only an IgnoredWidget placeholder. Its x, y, w, h, back,
                // forward, refresh and stop attributes must still all be integers, or parsing
                // throws and the load stops.
                IgnoredWidget widget = new IgnoredWidget();

                String topMost = ((Element) children.item(i)).getAttribute("x");
                String bottomMost = ((Element) children.item(i)).getAttribute("y");
                String leftMost = ((Element) children.item(i)).getAttribute("w");
                String rightMost = ((Element) children.item(i)).getAttribute("h");
                String back = ((Element) children.item(i)).getAttribute("back");
                String forward = ((Element) children.item(i)).getAttribute("forward");
                String refresh = ((Element) children.item(i))
                        .getAttribute("refresh");
                String stop = ((Element) children.item(i)).getAttribute("stop");
                String uri = ((Element) children.item(i))
                        .getAttribute("url");

                int topMostInt = Integer.parseInt(topMost);
                int bottomMostInt = Integer.parseInt(bottomMost);
                int leftMostInt = Integer.parseInt(leftMost);
                int rightMostInt = Integer.parseInt(rightMost);
                int backInt = Integer.parseInt(back);
                int forwardInt = Integer.parseInt(forward);
                int refreshInt = Integer.parseInt(refresh);
                int stopInt = Integer.parseInt(stop);

                entries.add(widget);
            }

            // <img>
            if (localName.equals("img")) {
                // The x, y, w and h attributes give the image's position and size, and j gives its
                // port. The image's text content is its file name.
                ImageData widget2 = new ImageData();
                widget2.setX(Integer.parseInt(((Element)children.item(i)).getAttribute("x")));
                widget2.setY(Integer.parseInt(((Element)children.item(i)).getAttribute("y")));
                widget2.setWidth(Integer.parseInt(((Element)children.item(i)).getAttribute("w")));
                widget2.setHeight(Integer.parseInt(((Element)children.item(i)).getAttribute("h")));
                widget2.setPort(Integer.parseInt(((Element)children.item(i)).getAttribute("j")));
                // Unlike txt and input, an img may be empty; the image and resource name are
                // then left unset.
                if (((Element)children.item(i)).getFirstChild() != null)
                {
                    String str = ((Element)children.item(i)).getFirstChild().getNodeValue();
                    widget2.setImage(str);
                    this.resourceNames.add(str.trim());
                }
                entries.add(widget2);
            }

            // <txt>
            if (localName.equals("txt")) {
                // x is widened to float for setX, while y, w and h are passed as ints. t names the
                // style, which is kept as a name and is not looked up in styles here.
                TextData widget = new TextData();
                widget.setX((float)Integer.parseInt(((Element)children.item(i)).getAttribute("x")));
                widget.setY(Integer.parseInt(((Element)children.item(i)).getAttribute("y")));
                widget.setWidth(Integer.parseInt(((Element)children.item(i)).getAttribute("w")));
                widget.setHeight(Integer.parseInt(((Element)children.item(i)).getAttribute("h")));
                widget.setPort(Integer.parseInt(((Element)children.item(i)).getAttribute("j")));
                widget.setStyle(((Element)children.item(i)).getAttribute("t"));
                // A txt must have a child node, or getFirstChild returns null and this line throws.
                widget.setText(((Element)children.item(i)).getFirstChild().getNodeValue());
                entries.add(widget);
            }

            // <input>
            if (localName.equals("input")) {
                // Like web, an input becomes an IgnoredWidget. Its x, y, w, h, s, autoFocus and
                // pass attributes must all be integers, and it must have a child node. In this
                // method autoFocus is required; parseWidgets accepts an empty one.
                IgnoredWidget widget = new IgnoredWidget();

                int left = Integer.parseInt(((Element)children.item(i)).getAttribute("x"));
                int top = Integer.parseInt(((Element)children.item(i)).getAttribute("y"));
                int inputWidth = Integer.parseInt(((Element)children.item(i)).getAttribute("w"));
                int inputHeight = Integer.parseInt(((Element)children.item(i)).getAttribute("h"));
                int fontSize = Integer.parseInt(((Element)children.item(i)).getAttribute("s"));
                int autoFocus = Integer.parseInt(((Element)children.item(i)).getAttribute("autoFocus"));
                int pass = Integer.parseInt(((Element)children.item(i)).getAttribute("pass"));
                String key = ((Element)children.item(i)).getAttribute("t");
                String value = ((Element)children.item(i)).getFirstChild().getNodeValue();

                entries.add(widget);
            }

            // <video>
            if (localName.equals("video")) {
                // Only the position, size, port and url reach the VideoData. play and stop must
                // still parse as integers for the load to continue. A missing url gives the empty
                // string.
                VideoData widget = new VideoData();
                int left = Integer.parseInt(((Element)children.item(i)).getAttribute("x"));
                int top = Integer.parseInt(((Element)children.item(i)).getAttribute("y"));
                int w = Integer.parseInt(((Element)children.item(i)).getAttribute("w"));
                int h = Integer.parseInt(((Element)children.item(i)).getAttribute("h"));
                int port = Integer.parseInt(((Element)children.item(i)).getAttribute("j"));
                int play = Integer.parseInt(((Element)children.item(i)).getAttribute("play"));
                int stop = Integer.parseInt(((Element)children.item(i)).getAttribute("stop"));
                String url = ((Element)children.item(i)).getAttribute("url");

                widget.setX(left);
                widget.setY(top);
                widget.setWidth(w);
                widget.setHeight(h);
                widget.setPort(port);

                widget.setUrl(url);

                entries.add(widget);
            }

            // <slider>
            if (localName.equals("slider")) {
                // A slider maps x and y to its origin, w and h to its scale, j to its kind, t to
                // its name and sim to its priority. x and y are widened to float; the others stay
                // ints.
                Placement widget = new Placement();
                widget.setOriginX((float)Integer.parseInt(((Element)children.item(i)).getAttribute("x")));
                widget.setOriginY((float)Integer.parseInt(((Element)children.item(i)).getAttribute("y")));
                widget.setScaleX(Integer.parseInt(((Element)children.item(i)).getAttribute("w")));
                widget.setScaleY(Integer.parseInt(((Element)children.item(i)).getAttribute("h")));
                widget.setKind(Integer.parseInt(((Element)children.item(i)).getAttribute("j")));
                widget.setName(((Element)children.item(i)).getAttribute("t"));
                widget.setPriority(Integer.parseInt(((Element)children.item(i)).getAttribute("sim")));
                // indicator elements are searched at any depth. A state of 0 fills the start
                // indicator and 1 fills the end indicator; any other state, or a missing one, is
                // skipped. A later indicator with the same state overwrites the earlier one's
                // values. offsetX maps to north, offsetY to south, x to east, y to west, w to
                // altitude, h to bearing, t to origin name, and the text to destination name.
                NodeList indicators = ((Element)children.item(i)).getElementsByTagName("indicator");
                for (int j = 0; j < indicators.getLength(); j++)
                {
                    String state = ((Element)indicators.item(j)).getAttribute("state");
                    // Writes each indicator state to the error log under the tag "state=". The
                    // matching branch in parseWidgets logs nothing.
                    Log.e("state=", state);
                    if (state.equals("0"))
                    {
                        String offsetX = ((Element)indicators.item(j)).getAttribute("offsetX");
                        widget.getStart().setNorth(Integer.parseInt(offsetX));

                        String offsetY = ((Element)indicators.item(j)).getAttribute("offsetY");
                        widget.getStart().setSouth(Integer.parseInt(offsetY));

                        String x = ((Element)indicators.item(j)).getAttribute("x");
                        widget.getStart().setEast(Integer.parseInt(x));

                        String y = ((Element)indicators.item(j)).getAttribute("y");
                        widget.getStart().setWest(Integer.parseInt(y));

                        String w = ((Element)indicators.item(j)).getAttribute("w");
                        widget.getStart().setAltitude(Integer.parseInt(w));

                        String h = ((Element)indicators.item(j)).getAttribute("h");
                        widget.getStart().setBearing(Integer.parseInt(h));

                        String t = ((Element)indicators.item(j)).getAttribute("t");
                        widget.getStart().setOriginName(t);

                        String img = ((Element)indicators.item(j)).getFirstChild().getNodeValue();
                        widget.getStart().setDestinationName(img);
                        this.resourceNames.add(img.trim());
                    }
                    else if (state.equals("1"))
                    {
                        String offsetX = ((Element)indicators.item(j)).getAttribute("offsetX");
                        widget.getEnd().setNorth(Integer.parseInt(offsetX));

                        String offsetY = ((Element)indicators.item(j)).getAttribute("offsetY");
                        widget.getEnd().setSouth(Integer.parseInt(offsetY));

                        String x = ((Element)indicators.item(j)).getAttribute("x");
                        widget.getEnd().setEast(Integer.parseInt(x));

                        String y = ((Element)indicators.item(j)).getAttribute("y");
                        widget.getEnd().setWest(Integer.parseInt(y));

                        String w = ((Element)indicators.item(j)).getAttribute("w");
                        widget.getEnd().setAltitude(Integer.parseInt(w));

                        String h = ((Element)indicators.item(j)).getAttribute("h");
                        widget.getEnd().setBearing(Integer.parseInt(h));

                        String t = ((Element)indicators.item(j)).getAttribute("t");
                        widget.getEnd().setOriginName(t);

                        String img = ((Element)indicators.item(j)).getFirstChild().getNodeValue();
                        widget.getEnd().setDestinationName(img);
                        this.resourceNames.add(img.trim());
                    }
                }
                entries.add(widget);
            }

            // <gauge>
            if (localName.equals("gauge")) {
                // A gauge keeps only its position, size, port and style name. Its child nodes are
                // not read.
                GaugeData widget = new GaugeData();
                widget.setX((float)Integer.parseInt(((Element)children.item(i)).getAttribute("x")));
                widget.setY(Integer.parseInt(((Element)children.item(i)).getAttribute("y")));
                widget.setWidth(Integer.parseInt(((Element)children.item(i)).getAttribute("w")));
                widget.setHeight(Integer.parseInt(((Element)children.item(i)).getAttribute("h")));
                widget.setPort(Integer.parseInt(((Element)children.item(i)).getAttribute("j")));
                widget.setStyle(((Element)children.item(i)).getAttribute("t"));

                entries.add(widget);
            }

            // <list>: its header, title, content and footer are subpages
            if (localName.equals("list")) {
                // The list's x and y become its start and its w and h its end, stored as given
                // with no arithmetic. The orientation attribute is stored through setName.
                Zone widget = new Zone();
                List items = new ArrayList();
                widget.setStartX(Integer.parseInt(((Element) children.item(i)).getAttribute("x")));
                widget.setStartY(Integer.parseInt(((Element) children.item(i)).getAttribute("y")));
                widget.setEndX(Integer.parseInt(((Element) children.item(i)).getAttribute("w")));
                widget.setEndY(Integer.parseInt(((Element) children.item(i)).getAttribute("h")));
                widget.setName(((Element) children.item(i)).getAttribute("orientation"));
                String local = ((Element) children.item(i)).getAttribute("headerSub");
                // Subpage references are resolved in the fixed order header, title, content,
                // footer, and only those present and not in progress are added. The items list
                // therefore holds zero to four Segments, and a Segment's index does not tell its
                // role. Each named subpage must exist in subpageElements, or parsePage gets null
                // and throws.
                if (!local.equals("") && !pagesInProgress.contains(this.subpageElements.get(local))) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment child = parsePage(item, walk);
                    items.add(child);
                }
                local = ((Element) children.item(i)).getAttribute("titleSub");
                if (!local.equals("") && !pagesInProgress.contains(this.subpageElements.get(local))) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment child = parsePage(item, walk);
                    items.add(child);
                }
                local = ((Element) children.item(i)).getAttribute("contentSub");
                if (!local.equals("") && !pagesInProgress.contains(this.subpageElements.get(local))) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment child = parsePage(item, walk);
                    items.add(child);
                }
                local = ((Element) children.item(i)).getAttribute("footerSub");
                if (!local.equals("") && !pagesInProgress.contains(this.subpageElements.get(local))) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment child = parsePage(item, walk);
                    items.add(child);
                }
                widget.setItems(items);

                entries.add(widget);
            }

            // The entries are handed over again after every child node
            segment.setEntries(entries);
        }

        // Removing the mark on the way out lets the same subpage be expanded again by later
        // references that are not nested in it, such as two lists that share a header subpage.
        pagesInProgress.remove(paramElement);
        return segment;
    }

    /**
     * Reads the portrait and landscape children of every size element into the static fields. With
     * several size elements or children, the last one in document order wins. With none, the
     * fields keep their values from an earlier load, or zero on the first load.
     */
    private static void parseSizes(NodeList sizeNodes) {
        for (int idx = 0; idx < sizeNodes.getLength(); idx++) {
            NodeList children = ((Element) sizeNodes.item(idx))
                    .getChildNodes();

            for (int jdx = 0; jdx < children.getLength(); jdx++) {
                String localName = children.item(jdx).getNodeName().trim();

                if (localName.equals("portrait")) {
                    // Both width and height are required on a portrait element, or parseInt
                    // throws. Each int is widened to float on assignment.
                    portraitWidth = (int) Integer
                            .parseInt(((Element) children.item(jdx))
                                    .getAttribute("width"));
                    portraitHeight = (int) Integer
                            .parseInt(((Element) children.item(jdx))
                                    .getAttribute("height"));
                }

                if (localName.equals("landscape")) {
                    landscapeWidth = Integer.parseInt(((Element) children
                            .item(jdx)).getAttribute("width"));
                    landscapeHeight = Integer.parseInt(((Element) children
                            .item(jdx)).getAttribute("height"));
                }
            }
        }
    }

    // Builds the widgets of one orientation of the current layout.
    private void parseWidgets(NodeList nodes, boolean isPortrait) {

        // Widgets are gathered in document order. At the end this new list is handed to
        // currentLayout for one orientation, so each call gives the page a fresh list rather than
        // adding to an existing one.
        List widgets = new ArrayList();

        // The widget branches repeat those in parsePage. A change to how one widget is read has to
        // be made in both methods, or page widgets and subpage widgets will be built differently.
        for (int i = 0; i < nodes.getLength(); i++) {
            String localName = nodes.item(i).getNodeName().trim();

            // <timer>
            if (localName.equals("timer")) {
                // Timer elements are read exactly as in parsePage. The interval must be an
                // integer, and only the first command and the first macro descendant are kept.
                ActionData data = new ActionData();
                String category = ((Element) nodes.item(i)).getAttribute("j");
                String interval = ((Element) nodes.item(i)).getAttribute("interval");

                int size = Integer.valueOf(interval).intValue();
                NodeList cmds = ((Element) nodes.item(i))
                        .getElementsByTagName("command");
                NodeList macros = ((Element) nodes.item(i))
                        .getElementsByTagName("macro");
                if (cmds.getLength() > 0) {
                    data.command = cmds.item(0).getFirstChild()
                            .getNodeValue();
                }
                if (macros.getLength() > 0) {
                    data.macro = macros.item(0).getFirstChild()
                            .getNodeValue();
                }
                data.interval = size;
                widgets.add(data);
            }

            // <btn>
            if (localName.equals("btn")) {
                // Button parsing matches the btn branch of parsePage attribute for attribute,
                // including the required inactive and active elements.
                Profile profile1 = new Profile();
                profile1.setLevel(Integer.parseInt(((Element) nodes.item(i)).getAttribute("j")));
                profile1.setTitle(((Element) nodes.item(i)).getAttribute("t"));
                profile1.setMinValue((float) Integer.parseInt(((Element) nodes.item(i)).getAttribute("x")));
                profile1.setMaxValue((float) Integer.parseInt(((Element) nodes.item(i)).getAttribute("y")));
                profile1.setStep((float) Integer.parseInt(((Element) nodes.item(i)).getAttribute("w")));
                profile1.setDefaultValue(Integer.parseInt(((Element) nodes.item(i)).getAttribute("h")));
                profile1.setSubtitle(((Element) nodes.item(i)).getAttribute("flip"));
                profile1.setCount(Integer.parseInt(((Element) nodes.item(i)).getAttribute("sim")));
                profile1.setIconUrl(((Element) nodes.item(i)).getAttribute("cmd"));

                String buttonTitle = ((Element) nodes.item(i))
                        .getAttribute("macro");
                profile1.setBadge(buttonTitle);
                String longPressDelay = ((Element) nodes.item(i))
                        .getAttribute("repeatdelay");
                if (!longPressDelay.equals("")) {
                    int longPressDelayInt = Integer.parseInt(longPressDelay);
                    profile1.setRank(longPressDelayInt);
                }
                NodeList inactiveElements = ((Element) nodes.item(i))
                        .getElementsByTagName("inactive");
                NodeList inactiveIcons = ((Element) inactiveElements.item(0))
                        .getElementsByTagName("img");

                String active = inactiveElements.item(0).getFirstChild().getNodeValue();
                profile1.setSummary(active);
                if (inactiveIcons.getLength() > 0) {
                    String inactiveIcon = inactiveIcons.item(0).getFirstChild().getNodeValue();
                    profile1.setFooter(inactiveIcon);
                    resourceNames.add(inactiveIcon.trim());

                    String maxSize = ((Element) inactiveIcons.item(0)).getAttribute("x");
                    int maxSizeInt = Integer.parseInt(maxSize);
                    profile1.setTolerance(maxSizeInt);

                    String labelIsOn = ((Element) inactiveIcons.item(0)).getAttribute("y");
                    int labelIsOnInt = Integer.parseInt(labelIsOn);
                    profile1.setLimit(labelIsOnInt);

                    String amount = ((Element) inactiveIcons.item(0)).getAttribute("h");
                    int amountInt = Integer.parseInt(amount);
                    profile1.setPadding(amountInt);

                    String delta = ((Element) inactiveIcons.item(0)).getAttribute("w");
                    int deltaInt = Integer.parseInt(delta);
                    profile1.setMargin(deltaInt);
                }

                NodeList activeElements = ((Element) nodes.item(i))
                        .getElementsByTagName("active");
                NodeList activeIcons = ((Element) activeElements.item(0))
                        .getElementsByTagName("img");
                String color = activeElements.item(0).getFirstChild().getNodeValue();
                profile1.setColor(color);
                if (activeIcons.getLength() > 0) {
                    String activeIcon = activeIcons.item(0).getFirstChild().getNodeValue();
                    profile1.setDetails(activeIcon);
                    resourceNames.add(activeIcon.trim());

                    String currentValue = ((Element) activeIcons.item(0)).getAttribute("x");
                    int currentValueInt = Integer.parseInt(currentValue);
                    profile1.setWeight(currentValueInt);

                    String accentColor = ((Element) activeIcons.item(0)).getAttribute("y");
                    int accentColorInt = Integer.parseInt(accentColor);
                    profile1.setScale(accentColorInt);

                    String position = ((Element) activeIcons.item(0)).getAttribute("h");
                    int positionInt = Integer.parseInt(position);
                    profile1.setThreshold(positionInt);

                    String indent = ((Element) activeIcons.item(0)).getAttribute("w");
                    int indentInt = Integer.parseInt(indent);
                    profile1.setOffset(indentInt);
                }

                widgets.add(profile1);
            }

            // <web>
            if (localName.equals("web")) {
                // Placeholder for a web element. All eight numeric attributes must still parse.
                IgnoredWidget widget = new IgnoredWidget();

                String topMost = ((Element) nodes.item(i)).getAttribute("x");
                String bottomMost = ((Element) nodes.item(i)).getAttribute("y");
                String leftMost = ((Element) nodes.item(i)).getAttribute("w");
                String rightMost = ((Element) nodes.item(i)).getAttribute("h");
                String back = ((Element) nodes.item(i)).getAttribute("back");
                String forward = ((Element) nodes.item(i)).getAttribute("forward");
                String refresh = ((Element) nodes.item(i))
                        .getAttribute("refresh");
                String stop = ((Element) nodes.item(i)).getAttribute("stop");
                String uri = ((Element) nodes.item(i))
                        .getAttribute("url");

                int topMostInt = Integer.parseInt(topMost);
                int bottomMostInt = Integer.parseInt(bottomMost);
                int leftMostInt = Integer.parseInt(leftMost);
                int rightMostInt = Integer.parseInt(rightMost);
                int backInt = Integer.parseInt(back);
                int forwardInt = Integer.parseInt(forward);
                int refreshInt = Integer.parseInt(refresh);
                int stopInt = Integer.parseInt(stop);

                widgets.add(widget);
            }

            // <img>
            if (localName.equals("img")) {
                // An img element with no child keeps no image and adds nothing to resourceNames,
                // the same as in parsePage.
                ImageData widget2 = new ImageData();
                widget2.setX(Integer.parseInt(((Element)nodes.item(i)).getAttribute("x")));
                widget2.setY(Integer.parseInt(((Element)nodes.item(i)).getAttribute("y")));
                widget2.setWidth(Integer.parseInt(((Element)nodes.item(i)).getAttribute("w")));
                widget2.setHeight(Integer.parseInt(((Element)nodes.item(i)).getAttribute("h")));
                widget2.setPort(Integer.parseInt(((Element)nodes.item(i)).getAttribute("j")));
                if (((Element)nodes.item(i)).getFirstChild() != null)
                {
                    String str = ((Element)nodes.item(i)).getFirstChild().getNodeValue();
                    widget2.setImage(str);
                    this.resourceNames.add(str.trim());
                }
                widgets.add(widget2);
            }

            // <txt>
            if (localName.equals("txt")) {
                TextData widget = new TextData();
                widget.setX((float)Integer.parseInt(((Element)nodes.item(i)).getAttribute("x")));
                widget.setY(Integer.parseInt(((Element)nodes.item(i)).getAttribute("y")));
                widget.setWidth(Integer.parseInt(((Element)nodes.item(i)).getAttribute("w")));
                widget.setHeight(Integer.parseInt(((Element)nodes.item(i)).getAttribute("h")));
                widget.setPort(Integer.parseInt(((Element)nodes.item(i)).getAttribute("j")));
                widget.setStyle(((Element)nodes.item(i)).getAttribute("t"));
                // Like its counterpart in parsePage, a txt element must have a child node, or this
                // line throws.
                widget.setText(((Element)nodes.item(i)).getFirstChild().getNodeValue());
                widgets.add(widget);
            }

            // <input>
            if (localName.equals("input")) {
                IgnoredWidget widget = new IgnoredWidget();

                int left = Integer.parseInt(((Element)nodes.item(i)).getAttribute("x"));
                int top = Integer.parseInt(((Element)nodes.item(i)).getAttribute("y"));
                int width = Integer.parseInt(((Element)nodes.item(i)).getAttribute("w"));
                int height = Integer.parseInt(((Element)nodes.item(i)).getAttribute("h"));
                int fontSize = Integer.parseInt(((Element)nodes.item(i)).getAttribute("s"));
                // autoFocus is optional here. getAttribute returns the empty string, not null, for
                // a missing attribute, so the empty check is the one that matters. A non-empty
                // value must still parse as an integer.
                String autoFocus = ((Element)nodes.item(i)).getAttribute("autoFocus");
                if (autoFocus != null && !autoFocus.equals("")) {
                    Integer.parseInt(autoFocus);
                }
                int pass = Integer.parseInt(((Element)nodes.item(i)).getAttribute("pass"));
                String key = ((Element)nodes.item(i)).getAttribute("t");
                // The input must have a child node, or getFirstChild returns null and this line
                // throws.
                String value = ((Element)nodes.item(i)).getFirstChild().getNodeValue();

                widgets.add(widget);
            }

            // <video>
            if (localName.equals("video")) {
                VideoData widget = new VideoData();
                int left = Integer.parseInt(((Element)nodes.item(i)).getAttribute("x"));
                int top = Integer.parseInt(((Element)nodes.item(i)).getAttribute("y"));
                int w = Integer.parseInt(((Element)nodes.item(i)).getAttribute("w"));
                int h = Integer.parseInt(((Element)nodes.item(i)).getAttribute("h"));
                int port = Integer.parseInt(((Element)nodes.item(i)).getAttribute("j"));
                int play = Integer.parseInt(((Element)nodes.item(i)).getAttribute("play"));
                int stop = Integer.parseInt(((Element)nodes.item(i)).getAttribute("stop"));
                String url = ((Element)nodes.item(i)).getAttribute("url");

                widget.setX(left);
                widget.setY(top);
                widget.setWidth(w);
                widget.setHeight(h);
                widget.setPort(port);

                widget.setUrl(url);

                widgets.add(widget);
            }

            // <slider>
            if (localName.equals("slider")) {
                Placement widget = new Placement();
                // Slider parsing matches parsePage, except that indicator states are not logged
                // here.
                widget.setOriginX((float)Integer.parseInt(((Element)nodes.item(i)).getAttribute("x")));
                widget.setOriginY((float)Integer.parseInt(((Element)nodes.item(i)).getAttribute("y")));
                widget.setScaleX(Integer.parseInt(((Element)nodes.item(i)).getAttribute("w")));
                widget.setScaleY(Integer.parseInt(((Element)nodes.item(i)).getAttribute("h")));
                widget.setKind(Integer.parseInt(((Element)nodes.item(i)).getAttribute("j")));
                widget.setName(((Element)nodes.item(i)).getAttribute("t"));
                widget.setPriority(Integer.parseInt(((Element)nodes.item(i)).getAttribute("sim")));
                NodeList indicators = ((Element)nodes.item(i)).getElementsByTagName("indicator");
                for (int j = 0; j < indicators.getLength(); j++)
                {
                    String state = ((Element)indicators.item(j)).getAttribute("state");
                    if (state.equals("0"))
                    {
                        String offsetX = ((Element)indicators.item(j)).getAttribute("offsetX");
                        widget.getStart().setNorth(Integer.parseInt(offsetX));

                        String offsetY = ((Element)indicators.item(j)).getAttribute("offsetY");
                        widget.getStart().setSouth(Integer.parseInt(offsetY));

                        String x = ((Element)indicators.item(j)).getAttribute("x");
                        widget.getStart().setEast(Integer.parseInt(x));

                        String y = ((Element)indicators.item(j)).getAttribute("y");
                        widget.getStart().setWest(Integer.parseInt(y));

                        String w = ((Element)indicators.item(j)).getAttribute("w");
                        widget.getStart().setAltitude(Integer.parseInt(w));

                        String h = ((Element)indicators.item(j)).getAttribute("h");
                        widget.getStart().setBearing(Integer.parseInt(h));

                        String t = ((Element)indicators.item(j)).getAttribute("t");
                        widget.getStart().setOriginName(t);

                        String img = ((Element)indicators.item(j)).getFirstChild().getNodeValue();
                        widget.getStart().setDestinationName(img);
                        this.resourceNames.add(img.trim());
                    }
                    else if (state.equals("1"))
                    {
                        String offsetX = ((Element)indicators.item(j)).getAttribute("offsetX");
                        widget.getEnd().setNorth(Integer.parseInt(offsetX));

                        String offsetY = ((Element)indicators.item(j)).getAttribute("offsetY");
                        widget.getEnd().setSouth(Integer.parseInt(offsetY));

                        String x = ((Element)indicators.item(j)).getAttribute("x");
                        widget.getEnd().setEast(Integer.parseInt(x));

                        String y = ((Element)indicators.item(j)).getAttribute("y");
                        widget.getEnd().setWest(Integer.parseInt(y));

                        String w = ((Element)indicators.item(j)).getAttribute("w");
                        widget.getEnd().setAltitude(Integer.parseInt(w));

                        String h = ((Element)indicators.item(j)).getAttribute("h");
                        widget.getEnd().setBearing(Integer.parseInt(h));

                        String t = ((Element)indicators.item(j)).getAttribute("t");
                        widget.getEnd().setOriginName(t);

                        String img = ((Element)indicators.item(j)).getFirstChild().getNodeValue();
                        widget.getEnd().setDestinationName(img);
                        this.resourceNames.add(img.trim());
                    }
                }
                widgets.add(widget);
            }

            // <gauge>
            if (localName.equals("gauge")) {
                GaugeData widget = new GaugeData();
                widget.setX((float)Integer.parseInt(((Element)nodes.item(i)).getAttribute("x")));
                widget.setY(Integer.parseInt(((Element)nodes.item(i)).getAttribute("y")));
                widget.setWidth(Integer.parseInt(((Element)nodes.item(i)).getAttribute("w")));
                widget.setHeight(Integer.parseInt(((Element)nodes.item(i)).getAttribute("h")));
                widget.setPort(Integer.parseInt(((Element)nodes.item(i)).getAttribute("j")));
                widget.setStyle(((Element)nodes.item(i)).getAttribute("t"));

                widgets.add(widget);
            }

            // <list>: its header, title, content and footer are subpages
            if (localName.equals("list")) {
                Zone widget = new Zone();
                List items = new ArrayList();
                widget.setStartX(Integer.parseInt(((Element) nodes.item(i)).getAttribute("x")));
                widget.setStartY(Integer.parseInt(((Element) nodes.item(i)).getAttribute("y")));
                widget.setEndX(Integer.parseInt(((Element) nodes.item(i)).getAttribute("w")));
                widget.setEndY(Integer.parseInt(((Element) nodes.item(i)).getAttribute("h")));
                widget.setName(((Element) nodes.item(i)).getAttribute("orientation"));
                String local = ((Element) nodes.item(i)).getAttribute("headerSub");
                // No in-progress check is needed here. parseWidgets runs outside any parsePage
                // call, and every parsePage call removes its own mark before returning, so
                // pagesInProgress is empty at this point.
                if (!local.equals("")) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment segment = parsePage(item, isPortrait);
                    items.add(segment);
                }
                local = ((Element) nodes.item(i)).getAttribute("titleSub");
                if (!local.equals("")) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment segment = parsePage(item, isPortrait);
                    items.add(segment);
                }
                local = ((Element) nodes.item(i)).getAttribute("contentSub");
                if (!local.equals("")) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment segment = parsePage(item, isPortrait);
                    items.add(segment);
                }
                local = ((Element) nodes.item(i)).getAttribute("footerSub");
                if (!local.equals("")) {
                    Element item = (Element) this.subpageElements.get(local);
                    Segment segment = parsePage(item, isPortrait);
                    items.add(segment);
                }
                widget.setItems(items);

                widgets.add(widget);
            }

            // <subpage>: placed instance of a named subpage
            if (localName.equals("subpage")) {
                // A placed subpage becomes a fresh Segment built from the named definition. It
                // then takes the name as its title, x and y as its minimum corner, v as its
                // description and j as its subtitle. The maximum set by parsePage from the
                // definition's w and h stays, so a definition with w=200 and h=100 placed at x=10
                // and y=20 ends with a minimum of (10, 20) and a maximum of (200, 100).
                String name = ((Element)nodes.item(i)).getAttribute("name");
                // The name must match an indexed subpage, or parsePage receives null and throws.
                Element item = (Element)subpageElements.get(name);
                Segment widget = parsePage(item, isPortrait);
                widget.setTitle(name);

                widget.setMinX(Integer.parseInt(((Element)nodes.item(i)).getAttribute("x")));
                widget.setMinY(Integer.parseInt( ((Element)nodes.item(i)).getAttribute("y")));

                String comments = ((Element)nodes.item(i)).getAttribute("v");
                widget.setDescription(comments);

                String layout = ((Element)nodes.item(i)).getAttribute("j");
                widget.setSubtitle(layout);

                widgets.add(widget);
            }
        }

        // isPortrait decides which orientation of the current page receives the list.
        if (isPortrait) {
            currentLayout.setPortraitWidgets(widgets);
        } else {
            currentLayout.setLandscapeWidgets(widgets);
        }

    }

    /**
     * Each macro element becomes an ordered list of steps from its direct command children, stored
     * by its name attribute. A later macro with the same name replaces the earlier one. The whole
     * map is passed to ControlManager only after every macro has been read.
     */
    private void parseMacros(NodeList nodes) {
        for (int idx = 0; idx < nodes.getLength(); idx++) {

            ArrayList cmds = new ArrayList();
            Element e = (Element) nodes.item(idx);
            String name = e.getAttribute("name");

            NodeList macroElement = e.getChildNodes();

            // Every child index is passed, text and comment nodes included. integrateMacroRules
            // adds a step only for command elements, so the step order follows the command
            // elements' document order.
            for (int mdx = 0; mdx < macroElement.getLength(); mdx++) {
                integrateMacroRules(macroElement, cmds, mdx);
            }

            macroCommands.put(name, cmds);

        }
        ControlManager.getInstance().setMacros(macroCommands);
    }

    /**
     * Non-command nodes, including whitespace text, add nothing. A missing delay attribute yields
     * the empty string, which is stored as the delay, and a command with no child keeps no command
     * text.
     */
    private void integrateMacroRules(NodeList macroElement, ArrayList cmds,
                                     int idx) {

        MacroStep step;
        // The match is on the exact node name, and each command found adds exactly one step.
        if (macroElement.item(idx).getNodeName().equals("command")) {
            step = new MacroStep();

            String time = ((Element) macroElement.item(idx))
                    .getAttribute("delay");
            if (time != null) {
                step.setDelay(time);
            }

            if (macroElement.item(idx).getFirstChild() != null) {
                String commandText = macroElement.item(idx).getFirstChild()
                        .getNodeValue();

                if (commandText != null) {
                    step.setCommand(commandText);
                }
            }
            cmds.add(step);
        }

    }


    /**
     * Builds one SystemData per system and indexes its cmd children by name across all systems.
     * commands maps each name to its SystemCommand, and commandSystems maps it to the owning
     * system's name. Names are not scoped per system, so a later system's command replaces an
     * earlier one of the same name in both maps together.
     */
    private void parseSystems(NodeList systemNodes)
    {
        for (int i = 0; i < systemNodes.getLength(); i++)
        {
            // A new SystemData is created for each system element, and it is appended to systems
            // only after all its cmd children have been indexed.
            SystemData system = new SystemData();
            Element systemElement = (Element)systemNodes.item(i);

            String name = systemElement.getAttribute("name");
            system.setName(name);

            String ip = systemElement.getAttribute("ip");
            String origin = systemElement.getAttribute("origin");
            // origin is optional. When it is absent, the SystemData keeps whatever origin it had
            // on construction. When it is present, it must be an integer.
            if ((origin != null) && (!origin.equals(""))) {
                system.setOrigin(Integer.parseInt(origin));
            }

            // port is required and must be an integer, while ip is stored as given, or as the
            // empty string when it is missing.
            int port = Integer.parseInt(systemElement.getAttribute("port"));
            system.setIp(ip);
            system.setPort(port);

            // protocol, accept, acceptBroadcasts and the three heartbeat settings are stored as
            // raw strings, which are empty when the attribute is absent. None of them is parsed or
            // checked here.
            String protocol = systemElement.getAttribute("protocol");
            String accept = systemElement.getAttribute("accept");
            String acceptBroadcasts = systemElement.getAttribute("acceptBroadcasts");
            system.setProtocol(protocol);
            system.setAccept(accept);
            system.setAcceptBroadcasts(acceptBroadcasts);
            String heartbeatTx = systemElement.getAttribute("heartbeatTx");
            String heartbeatRx = systemElement.getAttribute("heartbeatRx");
            String heartbeatMode = systemElement.getAttribute("heartbeatMode");
            system.setHeartbeatTx(heartbeatTx);
            system.setHeartbeatRx(heartbeatRx);
            system.setHeartbeatMode(heartbeatMode);

            NodeList cmds = systemElement.getChildNodes();
            for (int k = 0; k < cmds.getLength(); k++)
            {
                // Only direct children named cmd are read.
                if (cmds.item(k).getNodeName().equals("cmd"))
                {
                    SystemCommand commandEntry = new SystemCommand();

                    String commandName = ((Element)cmds.item(k)).getAttribute("name");
                    String js = ((Element)cmds.item(k)).getAttribute("js");
                    String jsSendsCommand = ((Element)cmds.item(k)).getAttribute("jsSendsCommand");
                    // A cmd with no child node keeps no command text, but it is still registered
                    // under its name together with its js values.
                    if (cmds.item(k).getFirstChild() != null)
                    {
                        String commandValue = cmds.item(k).getFirstChild().getNodeValue();
                        if (commandValue != null) {
                            commandEntry.setCommand(commandValue);
                        }
                    }
                    // getAttribute returns the empty string for a missing attribute, so js and
                    // jsSendsCommand are set even when the attribute is absent.
                    if (js != null) {
                        commandEntry.setJs(js);
                    }
                    if (jsSendsCommand != null) {
                        commandEntry.setJsSendsCommand(jsSendsCommand);
                    }
                    this.commands.put(commandName, commandEntry);
                    this.commandSystems.put(commandName, name);
                }
            }
            this.systems.add(system);
        }
    }

    /**
     * Each sound element maps its j attribute to its text. The text is required, and it goes into
     * resourceNames untrimmed, unlike the other names, so whitespace around a sound name stays
     * part of the stored name.
     */
    private void parseSounds(NodeList soundNodes)
    {
        for (int i = 0; i < soundNodes.getLength(); i++)
        {
            Element e = (Element)soundNodes.item(i);
            String name = e.getAttribute("j");
            String value = e.getFirstChild().getNodeValue();
            this.resourceNames.add(value);
            this.sounds.put(name, value);
        }
    }

    /**
     * Maps each device's name attribute to its text, which must exist. Device values are not added
     * to resourceNames.
     */
    private void parseDevices(NodeList deviceNodes)
    {
        for (int i = 0; i < deviceNodes.getLength(); i++)
        {
            Element e = (Element)deviceNodes.item(i);
            String name = e.getAttribute("name");
            String value = e.getFirstChild().getNodeValue();
            this.devices.put(name, value);
        }
    }

    /**
     * Each theme gets a fresh Options that is stored under the theme's name before any declaration
     * is read. Only CDATA sections inside the theme are read; plain text content is ignored. The
     * CDATA is split into declarations on semicolons, and each declaration is tested against every
     * property check in turn.
     */
    private void parseThemes(NodeList themes) {

        for (int idx = 0; idx < themes.getLength(); idx++) {
            this.currentStyle = new Options();
            Element node = (Element) themes.item(idx);
            String type = node.getAttribute("type");
            String class_name = node.getAttribute("name");

            // A later theme with the same name replaces the earlier Options in styles.
            styles.put(class_name, currentStyle);

            NodeList definitionChildren = themes.item(idx).getChildNodes();

            for (int jdx = 0; jdx < definitionChildren.getLength(); jdx++) {
                Node n = definitionChildren.item(jdx);

                if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
                    CDATASection cdata = (CDATASection) n;
                    String cdatastr = cdata.getWholeText();

                    // A piece that holds no known property name, such as the whitespace left after
                    // the last semicolon, matches no check and changes nothing.
                    String[] styleDeclarations = cdatastr.split(";");

                    for (String componentStyle : styleDeclarations) {
                        if (componentStyle.contains("padding")) {
                            // Each value falls through to the sides after it,
                            // so fewer values also fill the remaining sides.
                            Pattern p = Pattern.compile("(-?\\d+)");
                            // Every integer in the declaration is taken, negative ones included,
                            // and any declaration containing "padding", such as padding-left, is
                            // read the same way. The values come in CSS order: top, right, bottom,
                            // left. For example, "padding: 4 8" sets paddingTop to 4, then
                            // paddingRight, paddingBottom and paddingLeft to 8. A fifth number
                            // matches no case and is dropped.
                            Matcher m = p.matcher(componentStyle);
                            int matchesCount = 0;
                            while (m.find()) {
                                switch (matchesCount) {
                                    case 0:
                                        this.currentStyle.paddingTop = Integer.parseInt(m.group(1));
                                    case 1:
                                        this.currentStyle.paddingRight = Integer.parseInt(m.group(1));
                                    case 2:
                                        this.currentStyle.paddingBottom = Integer.parseInt(m.group(1));
                                    case 3:
                                        this.currentStyle.paddingLeft = Integer.parseInt(m.group(1));
                                }
                                matchesCount++;
                            }
                        }
                        if (componentStyle.contains("background-color")) {
                            String color = componentStyle.split(":")[1].trim();
                        }

                        // The file name is the text between the first opening and the first
                        // closing parenthesis of the value, so background-image: url(bg.png) gives
                        // bg.png. The value needs both parentheses in that order, or substring
                        // throws.
                        if (componentStyle.contains("background-image")) {
                            String[] parts = componentStyle.split(":");
                            String backgroundImage = parts[1].substring(parts[1].indexOf("(") + 1, parts[1].indexOf(")"));
                            this.currentStyle.backgroundImage = backgroundImage.trim();
                            this.resourceNames.add(backgroundImage.trim());
                        }

                        // startsWith on the trimmed piece keeps background-color and border-color
                        // out of this branch. The value is first tried, lower-cased, as a color
                        // resource name in the app's own package. getIdentifier returns 0 when no
                        // such resource exists, and only then is the original text passed to
                        // DisplayUtil.parseColor.
                        if (componentStyle.trim().startsWith("color")) {

                            String colorValue = componentStyle.split(":")[1];
                            int resourceId = context.getResources().getIdentifier(colorValue.trim().toLowerCase(), "color", context.getPackageName());
                            if (resourceId != 0) {
                                int color = context.getResources().getColor(resourceId);
                                this.currentStyle.color = color;

                            } else {
                                int color = DisplayUtil.parseColor(colorValue.trim());
                                this.currentStyle.color = color;
                            }
                        }
                        // A non-empty value is read like background-image, using the text between
                        // its parentheses. An empty value sets borderImage to the empty string and
                        // adds nothing to resourceNames.
                        if (componentStyle.contains("-webkit-border-image")) {
                            String[] parts = componentStyle.split(":");
                            if (parts[1] != null && !parts[1].trim().equals("")) {
                                String borderImage = parts[1].substring(parts[1].indexOf("(") + 1, parts[1].indexOf(")"));

                                this.currentStyle.borderImage = borderImage.trim();
                                this.resourceNames.add(borderImage.trim());

                            } else {
                                this.currentStyle.borderImage = "";
                            }
                        }
                        // Every occurrence of px is removed, and the rest must be an integer, so
                        // font-size: 14px gives 14, while a value such as 1.5em throws
                        // NumberFormatException.
                        if (componentStyle.contains("font-size")) {
                            String fontSize = componentStyle.split(":")[1].replaceAll("px", "").trim();
                            int size = Integer.parseInt(fontSize);
                            this.currentStyle.fontSize = size;
                        }

                        if (componentStyle.contains("font-weight")) {
                            String[] parts = componentStyle.split(":");
                            if (parts[1].trim().equals("normal")) {
                            } else if (parts[1].trim().equals("bold")) {
                            } else if (parts[1].trim().equals("italic")) {
                            }
                        }

                        // Only center, left and right are recognized. Any other value, justify
                        // included, falls back to horizontal centering.
                        if (componentStyle.contains("text-align")) {
                            String[] parts = componentStyle.split(":");
                            if ("center".equals(parts[1].trim())) {
                                this.currentStyle.textAlign = Gravity.CENTER_HORIZONTAL;
                            } else if ("left".equals(parts[1].trim())) {
                                this.currentStyle.textAlign = Gravity.LEFT;
                            } else if ("right".equals(parts[1].trim())) {
                                this.currentStyle.textAlign = Gravity.RIGHT;
                            } else {
                                this.currentStyle.textAlign = Gravity.CENTER_HORIZONTAL;
                            }
                        }

                        if (componentStyle.contains("font-style")) {
                            String[] parts = componentStyle.split(":");
                            "underline".equals(parts[1].trim());
                        }


                        // Only middle, top and bottom are recognized. Any other value falls back
                        // to vertical centering.
                        if (componentStyle.contains("vertical-align")) {
                            String[] parts = componentStyle.split(":");
                            if ("middle".equals(parts[1].trim())) {
                                this.currentStyle.verticalAlign = Gravity.CENTER_VERTICAL;
                            } else if ("top".equals(parts[1].trim())) {
                                this.currentStyle.verticalAlign = Gravity.TOP;
                            } else if ("bottom".equals(parts[1].trim())) {
                                this.currentStyle.verticalAlign = Gravity.BOTTOM;
                            } else {
                                this.currentStyle.verticalAlign = Gravity.CENTER_VERTICAL;
                            }
                        }
                        if (componentStyle.contains("border-width")) {
                            int borderWidth = Integer.parseInt(componentStyle.split(":")[1].replaceAll("px", "").trim());
                        }
                        if (componentStyle.trim().startsWith("border-color")) {
                            String colorValue = componentStyle.split(":")[1];
                            int resourceId = context.getResources().getIdentifier(colorValue.trim().toLowerCase(), "color", context.getPackageName());
                            if (resourceId != 0) {
                                int color = context.getResources().getColor(resourceId);
                            } else {
                                int color = DisplayUtil.parseColor(colorValue.trim());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Indexes subpage elements by name without parsing them; parsePage does the parsing at each
     * reference. The elements come from the root at any depth in document order, and a later
     * element with the same name replaces an earlier one in the map.
     */
    private void parseSubpages(NodeList subpages)
    {
        for (int i = 0; i < subpages.getLength(); i++)
        {
            Element element = (Element)subpages.item(i);
            String name = element.getAttribute("name");
            this.subpageElements.put(name, element);
        }
    }

    /**
     * Builds a layout for every page element, with its portrait and landscape widgets.
     *
     * @param pageNodes the page elements
     */
    private void parseLayouts(NodeList pageNodes) {

        for (int idx = 0; idx < pageNodes.getLength(); idx++) {
            // A new PageData is created for each page before parseWidgets runs, because
            // parseWidgets hands its widget list to currentLayout.
            currentLayout = new PageData();

            Element page = (Element) pageNodes.item(idx);
            // j is the page id that becomes the key in layoutNames; name becomes the key in
            // layouts.
            String id = page.getAttribute("j");
            String pageName = page.getAttribute("name");
            layoutOrder.add(pageName);
            String transition = page.getAttribute("transition");
            String subtype = page.getAttribute("subtype");
            String time = page.getAttribute("time");
            String ease = page.getAttribute("ease");
            // The value is trimmed, so start=" 1 " also marks a page as the start page.
            String isStartPage = page.getAttribute("start").trim();

            // getElementsByTagName finds portrait elements at any depth inside the page, and each
            // one found is processed in document order.
            NodeList portraitPages = page.getElementsByTagName("portrait");
            for (int jdx = 0; jdx < portraitPages.getLength(); jdx++) {
                Element portrait = (Element) portraitPages.item(jdx);
                String label = portrait.getAttribute("t");
                NodeList items = portrait.getChildNodes();
                // An orientation is processed when it has a style name or any child node, and
                // whitespace text counts as a child. So <portrait/> leaves the page's portrait
                // style, size and widgets unset, while <portrait> </portrait> sets them and gives
                // an empty widget list.
                if (!label.equals("") || (items.getLength() > 0)) {
                    currentLayout.setPortraitStyle(label);
                    // The static size from parseSizes is copied in here, so sizes must be parsed
                    // before pages, as load does.
                    currentLayout.setPortraitWidth(portraitWidth);
                    currentLayout.setPortraitHeight(portraitHeight);
                    parseWidgets(items, true);
                }
            }

            NodeList landscapePages = page.getElementsByTagName("landscape");
            for (int jdx = 0; jdx < landscapePages.getLength(); jdx++) {
                Element landscape = (Element) landscapePages.item(jdx);
                String label = landscape.getAttribute("t");
                NodeList items = landscape.getChildNodes();
                if (!label.equals("") || (items.getLength() > 0)) {
                    currentLayout.setLandscapeStyle(label);
                    currentLayout.setLandscapeWidth(landscapeWidth);
                    currentLayout.setLandscapeHeight(landscapeHeight);
                    parseWidgets(items, false);
                }
            }

            // When several pages are marked as start pages, the last one in document order wins.
            if (isStartPage.equals("1")) {
                defaultLayout = pageName;
            }

            // The page is stored only after both orientations are done, so layouts holds the page
            // with its widgets already set.
            this.layoutNames.put(id, pageName);
            layouts.put(pageName, currentLayout);

        }

        // With no page marked as start, the first page in document order becomes the default. With
        // no page elements at all, get(0) throws IndexOutOfBoundsException.
        if (this.defaultLayout.equals("")) {
            this.defaultLayout = this.layoutOrder.get(0).toString();
        }

    }

    /**
     * Load layout from an XML stream.
     *
     * @param context context used to resolve color resources
     * @param finput  the XML input
     * @param name    not used
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public final void load(Context context, InputStream finput, String name)
            throws IOException, ParserConfigurationException, SAXException {
        // The context is stored first because parseThemes needs it to resolve color resource
        // names.
        this.context = context;

        // These collections are replaced with new objects on every load. References that callers
        // took after an earlier load keep the earlier contents.
        this.styles = new HashMap();
        this.layouts = new HashMap();
        this.resourceNames = new HashSet();

        this.layoutNames = new HashMap();
        this.layoutOrder = new ArrayList();
        // A fresh set drops any marks left behind when an earlier load stopped with an exception
        // inside parsePage. Such a stale mark would make lists skip that subpage.
        this.pagesInProgress = new HashSet();
        // A start page of an earlier document must not stand in for this one's.
        this.defaultLayout = "";

        /** Parse the rules file */
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Turns off the loading of external general and parameter entities while the document is
        // parsed. A factory that does not recognise these features throws
        // ParserConfigurationException, which is caught below.
        try {
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // The parser does not support these features; it keeps its defaults.
        }
        DocumentBuilder b = f.newDocumentBuilder();
        // A malformed document makes parse throw SAXException, which leaves load before any
        // section is read but after the collections above have been replaced with empty ones.
        Document doc = b.parse(finput);

        /** Find the root of the hierarchy */
        Element root = doc.getDocumentElement();

        // Sizes are read first because parseLayouts copies them into every page.
        NodeList sizeList = root.getElementsByTagName("size");
        parseSizes(sizeList);

        NodeList hostnames = root.getElementsByTagName("hostname");
        NodeList commandPorts = root.getElementsByTagName("commandPort");
        // Only the first hostname and first commandPort elements are read, and each one present
        // must have a child node.
        if ((hostnames != null) && (commandPorts != null)) {
            if (hostnames.getLength() > 0) {
                this.hostname = ((Element) hostnames.item(0)).getFirstChild()
                        .getNodeValue();
            }
            if (commandPorts.getLength() > 0) {
                this.commandPort = ((Element) commandPorts.item(0))
                        .getFirstChild().getNodeValue();
            }
        }

        NodeList systemNodes = root.getElementsByTagName("system");
        if (systemNodes != null) {
            parseSystems(systemNodes);
        }

        // Every macro element at any depth is read, including macro elements nested under other
        // elements.
        NodeList macroNodes = root.getElementsByTagName("macro");
        if (macroNodes != null) {
            parseMacros(macroNodes);
        }

        // Script resource named by the first <script> element
        NodeList scriptNodes = root.getElementsByTagName("script");
        if (scriptNodes != null) {
            if (scriptNodes.getLength() > 0) {
                // Only the first script element counts, and an empty name adds nothing.
                // ControlManager receives the name as written, while resourceNames gets its
                // trimmed form.
                String scriptname = ((Element) scriptNodes.item(0))
                        .getAttribute("name");
                if ((scriptname != null) && (!scriptname.equals(""))) {
                    this.resourceNames.add(scriptname.trim());
                    ControlManager.getInstance().setScriptName(scriptname);
                }
            }
        }

        NodeList sounds = root.getElementsByTagName("sound");
        if (sounds != null) {
            parseSounds(sounds);
        }

        NodeList devices = root.getElementsByTagName("device");
        if (devices != null) {
            parseDevices(devices);
        }

        // Pages keep only theme names, taken from their t attributes, not Options objects, so
        // pages and themes are linked later by name through styles.
        NodeList definitions = root.getElementsByTagName("theme");
        if (definitions != null) {
            parseThemes(definitions);
        }


        // Subpage definitions must be indexed before pages, because list and subpage widgets look
        // them up by name while pages are parsed.
        NodeList subpages = root.getElementsByTagName("subpage");
        if (subpages != null) {
            parseSubpages(subpages);
        }

        // Pages come last. They need the sizes, the subpage index and defaultLayout reset to
        // empty, all of which are in place by this point.
        NodeList layouts = root.getElementsByTagName("page");
        if (layouts != null) {
            parseLayouts(layouts);
        }

    }

}
