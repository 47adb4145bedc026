/*
 * One callback that hands the chosen Section to its listener.
 */
package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.net.entities.Section;

public interface SectionListener {
    void sectionSelect(Section section);
}
