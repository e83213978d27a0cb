// Stand-in for the device's window extensions layout component; no caller calls into it.
package androidx.window.extensions.layout

interface WindowLayoutComponent
