/*
 * Generates JavaScript snippets, as strings, that a caller runs in a web page to prepare and
 * submit its post form. The public builders join small statements made by private helpers, and
 * every helper goes through select or selectAll. Each statement therefore guards or iterates its
 * query result and takes a unique variable name from the shared file-level counter.
 * getAttachmentFile separately copies an attachment into the cache directory under a chosen name
 * so it can be uploaded under that name.
 */
package com.quamerel.fei.common.helpers

import com.quamerel.fei.activities.BaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Shared by every generated snippet and never reset, so names stay distinct across all scripts
 * built in the process; two calls give variable_1, then variable_2.
 */
private var variableNameCounter: Int = 0

/**
 * Returns null when there is no attachment or when the copy fails, in which case a snackbar tells
 * the user the original filename will be used.
 */
fun getAttachmentFile(activity: BaseActivity, attachment: File?, attachmentName: String?): File? {
  if (attachment == null) {
    return null
  }

  return try {
    // A custom name keeps the source file's extension: name "cat" with "a.png" gives "cat.png".
    // With no custom name, the original name is used.
    val filename = attachmentName?.let { "$it.${attachment.extension}" } ?: attachment.name

    val target = File(activity.cacheDir, filename)
    // createNewFile leaves an existing file in place, and FileOutputStream then truncates it, so
    // an earlier copy with the same name is overwritten.
    target.createNewFile()
    target.deleteOnExit()

    val inputStream = FileInputStream(attachment)
    val outputStream = FileOutputStream(target)
    // use closes both streams even when copyTo throws.
    inputStream.use { input ->
      outputStream.use { output ->
        input.copyTo(output)
      }
    }

    target
  } catch (e: Exception) {
    showSnackBar(activity, "Failed to apply custom filename, using original filename as fallback.")
    null
  }
}

/**
 * Order matters. The form is opened by clicking its toggle link, then the fields are filled, the
 * file input is clicked when there is an attachment, slider touch listeners are attached and the
 * load button is clicked. Surrounding page elements are removed last. Null fields are left
 * untouched and an empty flag is skipped.
 */
fun getScriptToSetupForm(
  hasAttachment: Boolean,
  comment: String?,
  isSpoiler: Boolean,
  options: String?,
  subject: String?,
  username: String?,
  flag: String
): String {
  val script = StringBuilder()
  script.append(click("#togglePostFormLink a"))
  username?.let { script.append(set("#postForm input[name='name']", it)) }
  options?.let { script.append(set("#postForm input[name='email']", it)) }
  subject?.let { script.append(set("#postForm input[name='sub']", it)) }
  comment?.let { script.append(set("#postForm textarea[name='com']", it)) }

  if (flag.isNotEmpty()) {
    script.append(set("#postForm select[name='flag']", flag))
  }

  if (hasAttachment) {
    script.append(click("#postForm tr[data-type='File'] #postFile"))
    // isSpoiler is interpolated as a Kotlin Boolean, so it renders as the JavaScript literal true
    // or false.
    script.append(select("#postForm tr[data-type='File'] input[name='spoiler']", ".checked = $isSpoiler;"))
  }

  // Disable swipe-to-dismiss while the slider is being touched
  script.append(
    select(
      "#postForm #t-slider",
      ".addEventListener('touchstart', function(event) { BasePageHandler.disableSwipeToDismiss(); });"
    )
  )
  script.append(
    select(
      "#postForm #t-slider",
      ".addEventListener('touchend', function(event) { BasePageHandler.enableSwipeToDismiss(); });"
    )
  )

  script.append(click("#postForm #t-load"))

  // Remove page elements
  script.append(remove("#boardNavDesktop"))
  script.append(remove("#boardNavMobile"))
  // removeAll drops every match, while remove drops only the first element the selector finds.
  script.append(removeAll("hr"))
  script.append(removeAll(".boardBanner"))

  script.append(remove("#danbo-s-t"))
  script.append(remove("#mpostform"))
  script.append(removeAll("#blotter"))
  script.append(remove(".middlead"))

  script.append(removeAll(".adl"))
  script.append(remove(".navLinks"))
  script.append(remove("#delform"))
  script.append(removeAll(".pagelist"))
  script.append(removeAll(".mPagelist"))

  script.append(remove("#boardNavDesktopFoot"))
  script.append(remove("#absbot"))

  return script.toString().trimIndent()
}

fun getSubmissionWithoutAnswerScript(): String {
  return click("#postForm input[type='submit']")
}

fun getSubmissionScript(answer: String): String {
  // The answer is written into #t-resp before the submit click, so the submitted form carries it.
  return set("#postForm #t-resp", answer) + click("#postForm input[type='submit']")
}

/**
 * Collapses the form's fields and controls with display none. .desktop uses visibility instead, so
 * it stays invisible but keeps its layout space.
 */
fun getSetupCloudflareScript(): String {
  val script = StringBuilder()
  script.append(hide("#postForm [data-type='Subject']"))
  script.append(hide("#postForm [data-type='Name']"))
  script.append(hide("#postForm [data-type='Options']"))
  script.append(hide("#postForm [data-type='Comment']"))
  script.append(hide("#postForm [data-type='File']"))
  script.append(hide("#postForm [data-type='Flag']"))
  script.append(hide("#postForm #t-load"))
  script.append(hide("#postForm #t-resp"))
  script.append(hide("#postForm #t-help"))
  script.append(hide("#postForm #t-slider"))

  script.append(invisible("#postForm .desktop"))
  script.append(hide("#postForm .passNotice"))
  script.append(hide("#postForm .rules"))
  return script.toString().trimIndent()
}

// Sets the value inside a JavaScript template literal, escaping characters the literal would interpret
private fun set(selector: String, value: String): String {
  // Backslashes are doubled first, because doubling them later would also double the backslash put
  // before ${. For example, a\b becomes a\\b and ${x} becomes \${x}. Backticks become single
  // quotes.
  val escaped = value
    .replace("\\", "\\\\")
    .replace('`', '\'')
    .replace("\${", "\\\${")
  return select(selector, ".value = `$escaped`")
}

private fun click(selector: String): String {
  return select(selector, ".click()")
}

private fun hide(selector: String): String {
  return select(selector, ".style.display = 'none'")
}

private fun invisible(selector: String): String {
  return select(selector, ".style.visibility = 'hidden'")
}

private fun remove(selector: String): String {
  return select(selector, ".remove()")
}

private fun removeAll(selector: String): String {
  return selectAll(selector, ".remove()")
}

/**
 * Applies the action to every match; with no match, forEach runs zero times and nothing fails.
 */
private fun selectAll(selector: String, action: String): String {
  val name = "variable_${++variableNameCounter}"
  return """
    var $name = document.querySelectorAll("$selector");
    $name.forEach(function(element) {
      element$action;
    });
    
    
  """.trimIndent()
}

/**
 * querySelector yields the first match or null, and the if guard turns a missing element into a
 * no-op. The blank lines at the end of the template leave trailing newlines after trimIndent, so
 * appended snippets stay separated.
 */
private fun select(selector: String, action: String): String {
  val name = "variable_${++variableNameCounter}"
  return """
    var $name = document.querySelector("$selector");
    
    if ($name) {
      $name$action;
    }
    
    
  """.trimIndent()
}
