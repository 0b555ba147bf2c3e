<%@ include file="/WEB-INF/views/header.jspf" %>
<script src="${ctx}/resources/org/org.js"></script>
<h1><spring:message code="org.menu.userRelation"/></h1>
<c:set var="item" value="${userRelationsFilter.item}"/>
<form method="get" action="${ctx}/org/userRelation/list">
    <spring:message code="org.pages.userRelation.userFrom"/>
    <input data-json="${ctx}/org/userRelation/usernames.json" data-target="filterUserFrom" value="${fn:escapeXml(item.userFrom.fullName)}"/>
    <input type="hidden" id="filterUserFrom" name="item.userFrom" value="${item.userFrom.id}"/>
    <spring:message code="org.pages.userRelation.userTo"/>
    <input data-json="${ctx}/org/userRelation/usernames.json" data-target="filterUserTo" value="${fn:escapeXml(item.userTo.fullName)}"/>
    <input type="hidden" id="filterUserTo" name="item.userTo" value="${item.userTo.id}"/>
    <spring:message code="org.pages.userRelation.relationCode"/>
    <select name="item.relationCode">
        <option value=""></option>
        <c:forEach items="${['BEM Line Manager', 'BEM NOT Line Manager']}" var="code">
            <option ${code == item.relationCode ? 'selected' : ''}>${code}</option>
        </c:forEach>
    </select>
    <button type="submit"><spring:message code="button.filter"/></button>
    <button type="submit" name="reset"><spring:message code="button.reset"/></button>
</form>
<p><a href="${ctx}/org/userRelation/add"><spring:message code="button.add"/></a></p>
<table border="1">
    <tr>
        <th><a href="?order=userFrom&asc=${!table.asc}"><spring:message code="org.pages.userRelation.userFrom"/></a></th>
        <th><a href="?order=relationCode&asc=${!table.asc}"><spring:message code="org.pages.userRelation.relationCode"/></a></th>
        <th><a href="?order=userTo&asc=${!table.asc}"><spring:message code="org.pages.userRelation.userTo"/></a></th>
        <th></th>
    </tr>
    <c:forEach items="${table.items}" var="r">
        <tr>
            <td><a href="${ctx}/org/userRelation/${r.id}"><c:out value="${r.userFrom.nameLF}"/></a></td>
            <td><c:out value="${r.relationCode}"/></td>
            <td><c:out value="${r.userTo.nameLF}"/></td>
            <td>
                <form method="post" action="${ctx}/org/userRelation/${r.id}/delete">
                    <button type="submit"><spring:message code="button.delete"/></button>
                </form>
            </td>
        </tr>
    </c:forEach>
</table>
<%@ include file="/WEB-INF/views/org/paging.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>
