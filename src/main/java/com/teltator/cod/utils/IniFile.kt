package com.teltator.cod.utils

import java.io.File

/**
 * A plain INI file: "[section]" lines and "key=value" lines under them. Every other line (comments,
 * blank lines, other sections) is kept as read, and set only changes or adds the one key line.
 */
class IniFile(private val file: File) {

    private val lines: MutableList<String> =
        if (file.exists()) file.readLines().toMutableList() else mutableListOf()

    /**
     * The trimmed value of key in section, or null when the section or the key is absent.
     */
    fun getValue(section: String, key: String): String? {
        val index = keyLine(section, key)
        return if (index < 0) null else lines[index].substringAfter('=').trim()
    }

    /**
     * Replaces the key's line in place, or adds it at the end of its section (after the section's
     * last non-blank line), adding the section at the end of the file when it is absent.
     */
    fun set(section: String, key: String, value: String) {
        val index = keyLine(section, key)
        if (index >= 0) {
            lines[index] = "$key=$value"
            return
        }
        val start = sectionLine(section)
        if (start < 0) {
            lines.add("[$section]")
            lines.add("$key=$value")
            return
        }
        var end = sectionEnd(start)
        while (end > start + 1 && lines[end - 1].isBlank()) end--
        lines.add(end, "$key=$value")
    }

    fun save() {
        file.parentFile?.mkdirs()
        file.writeText(lines.joinToString("\n", postfix = "\n"))
    }

    private fun isSection(line: String) = line.trim().let { it.startsWith("[") && it.endsWith("]") }

    private fun sectionLine(section: String) = lines.indexOfFirst { it.trim() == "[$section]" }

    private fun sectionEnd(start: Int): Int {
        var end = start + 1
        while (end < lines.size && !isSection(lines[end])) end++
        return end
    }

    private fun keyLine(section: String, key: String): Int {
        val start = sectionLine(section)
        if (start < 0) return -1
        for (i in start + 1 until sectionEnd(start)) {
            if (lines[i].contains('=') && lines[i].substringBefore('=').trim() == key) return i
        }
        return -1
    }
}
