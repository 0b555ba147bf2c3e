<%@ include file="/WEB-INF/views/header.jspf" %>
<script src="${ctx}/resources/org/org.js"></script>
<h1><spring:message code="org.menu.graph"/></h1>
<form method="get" action="${ctx}/org/graph/view">
    <spring:message code="org.pages.graph.positions"/>
    <select name="positions" multiple size="5">
        <c:forEach items="${allPositions}" var="p">
            <option value="${p.id}" <c:forEach items="${filter.positions}" var="fp">${fp.id == p.id ? 'selected' : ''}</c:forEach>><c:out value="${p.title}"/></option>
        </c:forEach>
    </select>
    <spring:message code="org.pages.graph.user"/>
    <input data-json="${ctx}/org/graph/users.json" data-target="graphUser" value="${fn:escapeXml(filter.user.fullName)}"/>
    <input type="hidden" id="graphUser" name="user" value="${filter.user.id}"/>
    <label><input type="checkbox" name="withRoles" value="true" ${filter.withRoles ? 'checked' : ''}/> <spring:message code="org.pages.graph.withRoles"/></label>
    <br/>
    <button type="submit"><spring:message code="org.pages.graph.view"/></button>
    <button type="submit" name="with_roles"><spring:message code="org.pages.graph.with_roles"/></button>
    <button type="submit" name="reset"><spring:message code="button.reset"/></button>
    <button type="submit" name="print" formtarget="_blank"><spring:message code="org.pages.graph.print"/></button>
    <button type="submit" name="print_vertical" formtarget="_blank"><spring:message code="org.pages.graph.print_vertical"/></button>
    <button type="submit" name="print_compact" formtarget="_blank"><spring:message code="org.pages.graph.print_compact"/></button>
    <button type="submit" name="print_adaptive" formtarget="_blank"><spring:message code="org.pages.graph.print_adaptive"/></button>
</form>
<jsp:include page="graph_tree.jsp"/>
<%@ include file="/WEB-INF/views/footer.jspf" %>
